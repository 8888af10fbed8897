package com.evrebex.util;

import java.io.File;

public class FileUtils {

    public static boolean mkdirs(File dir) {
        return dir.mkdirs() || dir.isDirectory();
    }

    /**
     * Bytes free for this app on the file system that holds path.
     */
    public static long getAvailableSpace(String path) {
        return new File(path).getUsableSpace();
    }

    public static long getFolderSize(File folder) {
        long size = 0;
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                size += file.isDirectory() ? getFolderSize(file) : file.length();
            }
        }
        return size;
    }
}
