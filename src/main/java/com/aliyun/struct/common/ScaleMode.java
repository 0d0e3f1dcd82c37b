/*
 * Declares ScaleMode with one constant, LB, the recorder parameter's crop mode.
 */
package com.aliyun.struct.common;

public enum ScaleMode {
    LB
}
