/*
 * Makes ids from a random UUID with the dashes removed, giving 32 hex characters. If that throws,
 * it falls back to the current milliseconds as a decimal string.
 */
package com.renvivex.mobile.apm.util;

import java.util.UUID;

public class IdGenerator {
    public static String generateId() {
        try {
            return UUID.randomUUID().toString().replace("-", "");
        } catch (Exception e) {
            return Long.toString(System.currentTimeMillis());
        }
    }
}
