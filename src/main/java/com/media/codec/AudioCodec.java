/*
 * Maps the single audio codec constant HardwareAAC to integer value 2.
 */
package com.media.codec;

public enum AudioCodec {
    HardwareAAC(2);

    private final int value;

    AudioCodec(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
