package com.aliyun.log.util;

import java.util.UUID;

public class IdGenerator {

    /**
     * A new random id on each call.
     */
    public static String generate() {
        return UUID.randomUUID().toString();
    }
}
