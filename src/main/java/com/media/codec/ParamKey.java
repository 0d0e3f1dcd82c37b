/*
 * Pairs two parameter keys with integer values: video codec 1, audio codec 2.
 */
package com.media.codec;

public enum ParamKey {
    VideoCodecIdKey(1), AudioCodecIdKey(2);

    private final int value;

    ParamKey(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
