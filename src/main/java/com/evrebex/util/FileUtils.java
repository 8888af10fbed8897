package com.evrebex.util;

import com.renvivex.mobile.util.FileUtil;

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
        return FileUtil.getFolderSize(folder.getPath());
    }
}
