/*
 * Trims or empties the update download folder whose path PreferenceUtil stores. Both methods check
 * the folder on the calling thread and run the deletion on one shared single-thread executor, so
 * cleanups run one at a time. clear deletes the oldest files first, and only when the folder is
 * over the configured limit. clearAll deletes every direct child of the folder.
 */
package com.evrebex.myou.update;

import android.content.Context;

import com.evrebex.util.ExceptionUtils;
import com.evrebex.util.FileUtils;
import com.evrebex.util.LogUtil;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 缓存文件相关信息
 */
public class CacheUtil {

    /**
     * A single thread keeps a trim and a full clear from deleting in the folder at the same time.
     */
    private static final ExecutorService executorService =
            Executors.newSingleThreadExecutor();

    /**
     * clear cache file when cache size exceeds max size
     */
    public static void clear(Context context) {
        String downloadPath = PreferenceUtil.getDownloadPath(context);
        final File cacheFolder = new File(downloadPath);
        if (cacheFolder.exists()) {
            final long maxCacheSize = PreferenceUtil.getCacheSize(context);
            // The size is measured on the calling thread before the task is queued, so files added
            // after this point are not counted.
            final long folderSize = FileUtils.getFolderSize(cacheFolder);
            // A folder at or under the limit is left alone. For example, with a limit of 100 and a
            // size of 100, nothing is queued.
            if (folderSize > maxCacheSize) {
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            File[] files = cacheFolder.listFiles();
                            // Sorted by lastModified in ascending order, so the files written
                            // longest ago are deleted first.
                            Arrays.sort(files, new Comparator<File>() {
                                @Override
                                public int compare(File o1, File o2) {
                                    return Long.valueOf(o1.lastModified()).compareTo(o2.lastModified());
                                }
                            });
                            // Starts from the size measured before queueing. Bytes are subtracted
                            // only for files whose delete succeeds.
                            long restSize = folderSize;
                            for (File file : files) {
                                long fileSize = file.length();
                                if (file.delete()) {
                                    restSize -= fileSize;
                                }

                                // Deletion stops once the remainder falls below half the limit.
                                // For example, with a limit of 100 and a folder of 130, old files
                                // are deleted until less than 50 remains.
                                if (restSize < maxCacheSize / 2) {
                                    return;
                                }
                            }
                        } catch (Exception e) {
                            LogUtil.e("调用缓存清理接口出错");
                            LogUtil.e(ExceptionUtils.getStackTrace(e));
                        }
                    }
                });
            }
        }
    }

    /**
     * clear all cache file
     */
    public static void clearAll(Context context) {
        String downloadPath = PreferenceUtil.getDownloadPath(context);
        final File cacheFolder = new File(downloadPath);
        if (cacheFolder.exists()) {
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        File[] files = cacheFolder.listFiles();
                        // listFiles returns null when the folder cannot be listed, and that case,
                        // like an empty folder, is skipped. Failed deletes are ignored, and a
                        // non-empty subfolder cannot be deleted, so it remains.
                        if (files != null && files.length > 0) {
                            for (File file : files) {
                                file.delete();
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.e("删除所有缓存文件接口出错");
                        LogUtil.e(ExceptionUtils.getStackTrace(e));
                    }
                }
            });
        }
    }
}
