/*
 * Holds the names of the custom permissions declared under this application ID, gathered as string
 * constants in a nested class.
 */
package com.renvivex.picbook;

public final class ManifestPermissions {

    public final static class PermissionNames {
        public static final String pushMsgPermission = "com.renvivex.picbook.pro.permission.PROCESS_PUSH_MSG";
        public static final String mipushReceivePermission = "com.renvivex.picbook.pro.permission.MIPUSH_RECEIVE";
    }
}
