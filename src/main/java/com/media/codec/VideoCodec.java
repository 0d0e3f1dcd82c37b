/*
 * Maps the single video codec constant AlivcH264Codec to integer value 1.
 */
package com.media.codec;

public enum VideoCodec {
    AlivcH264Codec(1);

    private final int value;

    VideoCodec(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
