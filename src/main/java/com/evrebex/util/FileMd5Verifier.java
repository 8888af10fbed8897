package com.evrebex.util;

import com.renvivex.core.util.HashUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5 of files (hex, lower case) and the check of a download against the MD5 the server gave.
 */
public class FileMd5Verifier {

    public static boolean verify(String md5, File file) {
        if (md5 == null || md5.length() == 0 || file == null || !file.isFile()) {
            return false;
        }
        return md5.equalsIgnoreCase(computeMd5(file));
    }

    public static String computeMd5(File file) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[64 * 1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            return toHex(digest.digest());
        } catch (Exception e) {
            LogUtil.e(ExceptionUtils.getStackTraceString(e));
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * MD5 of the UTF-8 bytes of text, hex (the app's HashUtils).
     */
    public static String md5(String text) {
        return HashUtils.hash(String.valueOf(text));
    }

    /**
     * The same digest under the name the session ids use.
     */
    public static String hash(String text) {
        return md5(text);
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
