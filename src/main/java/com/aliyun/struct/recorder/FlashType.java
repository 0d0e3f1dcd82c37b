/*
 * Declares FlashType with one constant, OFF, held by the recorder parameter.
 */
package com.aliyun.struct.recorder;

public enum FlashType {
    OFF
}
