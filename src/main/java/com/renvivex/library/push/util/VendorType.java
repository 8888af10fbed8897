/*
 * Lists the vendors the detector can report; fromName maps an exact constant name and throws
 * IllegalArgumentException for any other name.
 */
package com.renvivex.library.push.util;

public enum VendorType {
    HUAWEI, XIOAMI, OTHER;

    public static VendorType fromName(String name) {
        return valueOf(VendorType.class, name);
    }
}
