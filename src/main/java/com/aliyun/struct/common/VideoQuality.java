/*
 * Declares VideoQuality with one constant, LD, held by the recorder parameter.
 */
package com.aliyun.struct.common;

public enum VideoQuality {
    LD
}
