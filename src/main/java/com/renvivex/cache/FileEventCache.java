/*
 * Buffers reportable events in memory, appends them to size-limited cache files, writes crash
 * events to files of their own, and hands these files one at a time to an upload callback. accept
 * sends crash events to a new crash file and other events to a five-event buffer, which is flushed
 * to the current cache file; once a folder reaches 2 KB the callback's onSuccess is called. start
 * flushes the buffer, then offers the oldest crash file or, if there is none, the oldest
 * unconsumed cache file through onFailure with a result code. stop deletes the files handed out,
 * and cutoffTime keeps new events out of a file already read for upload.
 */
package com.renvivex.cache;

import android.content.Context;

import com.renvivex.app.AppContext;
import com.renvivex.app.EventSink;
import com.renvivex.app.ReportCallback;
import com.renvivex.app.ReportCallback.ResultCode;
import com.renvivex.app.ReportController;
import com.renvivex.report.event.CrashEvent;
import com.renvivex.report.event.JsonReportable;
import com.renvivex.core.util.Codec;
import com.renvivex.core.util.IoUtils;
import com.renvivex.core.util.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

/**
 * 文件事件缓存
 */
public class FileEventCache implements EventSink, ReportController {


  /**
   * Written after each encoded event; readLines splits on it, so an encoded event that contained
   * ',' would come back as two records.
   */
  private static final char SEPARATOR = ',';

  // 单个cache文件限制2K
  private static final int CACHE_FILE_LIMIT = 2 * 1024;

  // crash文件夹达到2K时通知上报
  private static final int CRASH_FILE_LIMIT = 2 * 1024;

  // 内存中缓冲的事件最多5个
  private static final int MAX_EVENT_COUNT = 5;

  // cache 文件夹缓冲5M
  private static final long MAX_FOLDER_SIZE = 5 * 1024 * 1024;

  // 当前保存事件的程序缓存文件, 当缓存为2k时转换一个新文件
  private File currentCacheFile;

  // 需要发送的事件
  private ArrayList<JsonReportable> pendingEvents;

  // 正在发送的文件
  private HashSet<File> consumedFiles;

  // cache 存储文件夹
  private String cacheFolderName = "friday_cache";

  /**
   * Both folders sit under the app's files dir; they stay null while initDirs finds no context.
   */
  private File cacheDir;
  private File crashDir;
  /**
   * Set by setCallback; while it is null, start and checkCacheSize only log.
   */
  private ReportCallback callback;

  // 最近一次读取的缓存文件的修改时间，不晚于该时间的缓存文件不再写入
  private volatile long cutoffTime = 0;

  /**
   * The default folder name friday_cache applies here; the crash folder name is fixed in initDirs
   * whichever constructor is used.
   */
  public FileEventCache() {
    initDirs();
    pendingEvents = new ArrayList<JsonReportable>(MAX_EVENT_COUNT);
    consumedFiles = new HashSet<File>();
  }

  public FileEventCache(String cacheFolderName) {
    this.cacheFolderName = cacheFolderName;
    initDirs();
    pendingEvents = new ArrayList<JsonReportable>(MAX_EVENT_COUNT);
    consumedFiles = new HashSet<File>();
  }

  /**
   * Returns the mkdirs result, false when the folder could not be made.
   */
  private boolean ensureDir(File dir) {
    if (!dir.exists()) {
      boolean b = dir.mkdirs();
      Logger.info("创建目录|" + dir.getName() + "|" + b);
      return b;
    }
    return true;
  }

  /**
   * 清理保存的事件
   */
  public void release() {
    // Files on disk are kept; only the in-memory state is dropped.
    this.cacheDir = null;
    this.currentCacheFile = null;
    this.crashDir = null;
    this.callback = null;
    if (pendingEvents != null) {
      pendingEvents.clear();
      pendingEvents = null;
    }
    if (consumedFiles != null) {
      consumedFiles.clear();
      consumedFiles = null;
    }
  }

  /**
   * Objects of other types are ignored; CrashEvent is tested first, so a crash event that is also
   * JsonReportable goes to the crash folder.
   */
  @Override public void accept(Object event) {
    if (event instanceof CrashEvent) {
      saveCrash((CrashEvent) event);
    } else if (event instanceof JsonReportable) {
      addEvent((JsonReportable) event);
    }
  }

  /******************
   *
   *  crash 操作
   *
   *****************/

  private void saveCrash(CrashEvent event) {
    // Each crash gets a new file, then any buffered events are flushed to the cache file as well.
    File saveFile = createCrashFile();
    saveEvent(event, saveFile);
    flushEvents();
  }

  /******************
   *
   *  cache 操作
   *
   *****************/

  private void addEvent(JsonReportable event) {
    synchronized (pendingEvents) {
      pendingEvents.add(event);
    }
    // The fifth buffered event triggers the write to file and the folder size check.
    if (pendingEvents.size() >= MAX_EVENT_COUNT) {
      flushEvents();
      checkCacheSize();
    }
  }

  private void checkCacheSize() {
    if (callback == null) {
      Logger.warn("callBack = null");
      return;
    }
    // Sizes are compared in bytes; the KB values are only logged, so 3000 bytes logs as 2KB but
    // still meets the 2048-byte limit.
    long absoluteCacheSize = folderSize(cacheDir);
    long cacheSize = absoluteCacheSize / 1024;
    Logger.debug("cache size = " + cacheSize + "KB");
    // Reaching the limit asks the callback to upload at once; the crash folder is checked only
    // when the cache folder is under its limit.
    if (absoluteCacheSize >= CACHE_FILE_LIMIT) {
      callback.onSuccess();
      return;
    }
    long absoluteCrashSize = folderSize(crashDir);
    long crashSize = absoluteCrashSize / 1024;
    Logger.debug("crash file size = " + crashSize + "KB");
    if (absoluteCrashSize >= CRASH_FILE_LIMIT) {
      callback.onSuccess();
      return;
    }
  }

  /**
   * 保存全部事件到缓存文件
   */
  public void flushEvents() {
    // The buffer is snapshotted and emptied first; getCacheFile is asked for every event, so a
    // file that reaches 2 KB during the flush is swapped for a new one.
    Logger.debug("consumeCustomEvents cache all events|" + pendingEvents.size());
    for (JsonReportable event : drainPending()) {
      saveEvent(event, getCacheFile());
    }
  }

  /**
   * 获取一个缓存文件并记录
   *
   * @return 一个未满缓存文件
   */
  private File getCacheFile() {
    // The limit is checked before each write, not after, so a 1900-byte file still takes the next
    // event and may end above 2 KB.
    if (isReusable(currentCacheFile)) {
      return currentCacheFile;
    }
    currentCacheFile = createCacheFile();
    return currentCacheFile;
  }

  /**
   * 判断文件是否可以复用
   */
  private boolean isReusable(File cacheFile) {
    // A deleted file reports lastModified 0, which never comes after cutoffTime, so it is
    // replaced.
    return cacheFile != null && !isOlderThanCutoff(cacheFile) && isSmallEnough(cacheFile);
  }

  /**
   * 取出现有事件并重置
   *
   * @return 事件列表
   */
  private synchronized ArrayList<JsonReportable> drainPending() {
    // Holds the same pendingEvents lock as addEvent, so no event lands between the copy and the
    // clear.
    final ArrayList<JsonReportable> events;
    // 复制所有数据
    synchronized (pendingEvents) {
      events = new ArrayList<JsonReportable>(pendingEvents);
      // 清空原先事件
      pendingEvents.clear();
    }
    return events;
  }

  /**
   * 以字符串形式保存事件到文件
   *
   * @param str 事件字符串
   * @param f 文件
   */
  public static void writeToFile(String str, File f) {
    // Appends the Codec-encoded text and the separator; failures are only logged, so the event is
    // lost. The bytes become a String with the default charset, the same charset readLines uses
    // for getBytes.
    FileWriter fileWriter = null;
    BufferedWriter bufferedWriter = null;
    try {
      fileWriter = new FileWriter(f, true);
      bufferedWriter = new BufferedWriter(fileWriter);
      byte[] encoded = Codec.encode(str);

      String s = new String(encoded);
      bufferedWriter.write(s);
      bufferedWriter.write(SEPARATOR);
      bufferedWriter.flush();
    } catch (Exception e) {
      Logger.error("strToFile", e);
    } finally {
      IoUtils.closeQuietly(bufferedWriter);
      IoUtils.closeQuietly(fileWriter);
    }
  }

  /**
   * Reads one character at a time; text after the last separator has no terminator and is not
   * returned, so a partly written record is skipped. On a read error the records read so far are
   * returned.
   */
  public static List<String> readLines(File f) {
    ArrayList<String> result = new ArrayList<String>();
    FileReader fReader = null;
    BufferedReader bufferedReader = null;
    try {
      fReader = new FileReader(f);
      bufferedReader = new BufferedReader(fReader);
      StringBuilder eventBuilder = new StringBuilder();
      while (true) {
        int c = bufferedReader.read();
        if (c == -1) {
          break;
        }
        char cChar = (char) c;
        if (SEPARATOR == cChar) {
          String s = Codec.decode(eventBuilder.toString().getBytes());
          result.add(s);
          eventBuilder = new StringBuilder();
        } else {
          eventBuilder.append(cChar);
        }
      }
    } catch (Exception e) {
      Logger.error("fileToStrs", e);
    } finally {
      IoUtils.closeQuietly(fReader);
      IoUtils.closeQuietly(bufferedReader);
    }
    return result;
  }

  private void saveEvent(JsonReportable event, File saveFile) {
    String jsonStr = event.toJsonString();
    Logger.debug("saveToFile file=" + saveFile.getName() + "|jsonStr=" + jsonStr);
    writeToFile(jsonStr, saveFile);
  }

  /**
   * 新建一个缓存文件
   *
   * @return 缓存文件
   */
  private File createCacheFile() {
    // Before each new file, the folder is trimmed if it is over 5 MB; the name carries the current
    // time, and a name that already exists leaves the old file in place.
    cleanupFolder(cacheDir);
    String filename = "cache-" + System.currentTimeMillis();
    File result = new File(cacheDir, filename);
    createFile(result);
    return result;
  }

  /**
   * 新建一个崩溃文件
   *
   * @return 崩溃文件
   */
  private File createCrashFile() {
    cleanupFolder(crashDir);
    String filename = "crash-" + System.currentTimeMillis();
    File result = new File(crashDir, filename);
    createFile(result);
    return result;
  }

  /**
   * 创建文件
   *
   * @param saveFile 目标文件
   */
  private void createFile(File saveFile) {
    // Recreates the folders first if they are missing; an existing file is left as it is.
    if (!saveFile.exists()) {
      boolean reCreateSuc = false;
      try {
        initDirs();
        reCreateSuc = saveFile.createNewFile();
        Logger.warn("genNewFile|" + saveFile.getName() + "|" + reCreateSuc);
      } catch (IOException ex) {
        Logger.error("genNewFile", ex);
      }
    }
  }

  private void initDirs() {
    // Runs only when cacheDir is unset or its folder is gone; crashDir is rebuilt along with it.
    if (cacheDir == null || !cacheDir.exists()) {
      Context context = AppContext.getContext();
      if (context == null) {
        Logger.warn("context = null");
        return;
      }
      final File fileDir = context.getFilesDir();
      cacheDir = new File(fileDir, cacheFolderName);
      if (!cacheDir.exists()) {
        ensureDir(cacheDir);
      }
      crashDir = new File(fileDir, "friday_crash");
      if (!crashDir.exists()) {
        ensureDir(crashDir);
      }
    }
  }

  /******************
   *
   *  公共判断操作
   *
   *****************/

  /**
   * 判断缓存大小
   *
   * @return true 还能放入事件
   */
  private boolean isSmallEnough(File f) {
    return f.length() < CACHE_FILE_LIMIT;
  }

  /**
   * 判断是否老于期限
   *
   * @param cacheFile 缓冲文件
   * @return true 老于期限
   */
  private boolean isOlderThanCutoff(File cacheFile) {
    // Inclusive: with cutoffTime 1000, a file last modified at 1000 counts as already read, so
    // getCacheFile starts a new file.
    return cacheFile.lastModified() <= cutoffTime;
  }

  /**
   * 清理文件夹，如果满了则删除最老的文件
   *
   * @param file 文件夹
   */
  private static void cleanupFolder(File file) {
    // Deletes only the single oldest file per call, even one not yet sent; a 5.2 MB folder loses
    // one file each time a new file is created.
    if (file == null) {
      return;
    }
    long size = folderSize(file);
    Logger.debug("dir = " + file.getName() + "|cache size = " + size / 1024 + "KB");
    if (size > MAX_FOLDER_SIZE) {
      File olderFile = firstSortedFile(file, true);
      if (olderFile == null) {
        return;
      }
      boolean ret = olderFile.delete();
      if (ret) {
        Logger.debug("clean older cache file.name = " + olderFile.getName());
      }
    }
  }

  /**
   * 得到当前文件夹大小
   *
   * @return 文件夹中的缓存文件大小之和
   */
  private static long folderSize(File folderFile) {
    // Only regular files directly in the folder are counted; on an error the partial sum is
    // returned.
    long rs = 0;
    if (folderFile == null || !folderFile.exists()) {
      return 0;
    }
    // 遍历所有文件大小之和
    try {
      File[] files = folderFile.listFiles();
      for (File f : files) {
        if (f.isFile()) {
          rs += f.length();
        }
      }
    } catch (Exception e) {
      Logger.exception("getCurrentFolderSize", e);
    }
    return rs;
  }

  /**
   * Flushing first puts buffered events into files the reader can see. Crash files take priority,
   * and a cache file is offered only when the crash folder is empty.
   */
  @Override
  public void start() {
    // 导出一次自定义事件
    flushEvents();
    if (callback == null) {
      Logger.warn("callBack = null");
      return;
    }
    // Files of a failed upload are handed out again.
    consumedFiles.clear();
    if (!requestCrash(callback)) {
      requestEvent(callback);
    }
  }

  @Override
  public void setCallback(ReportCallback callback) {
    this.callback = callback;
  }

  // 结果码: 1001 读到数据, 1002 没有文件, 1003 文件内容为空
  private void requestEvent(ReportCallback callback) {
    File file = nextEventFile();
    if (file == null) {
      callback.onFailure(ResultCode.RESULT_CODE_NO_FILE, null);
      return;
    }
    // The cutoff is stamped with this file's time before reading, so getCacheFile stops appending
    // to it.
    cutoffTime = file.lastModified();
    Logger.info("requestEvent|filename|" + file.getName());
    // Marked consumed even when empty, so stop deletes it.
    consumedFiles.add(file);
    List<String> lines = readLines(file);
    if (lines.isEmpty()) {
      callback.onFailure(ResultCode.RESULT_CODE_EMPTY_FILE, null);
      return;
    }
    // DATA_READ passes the decoded records on to the callback.
    callback.onFailure(ResultCode.RESULT_CODE_DATA_READ, lines);
  }

  private boolean requestCrash(ReportCallback callback) {
    // No cutoff is set here because crash files are written only when they are created.
    File file = nextCrashFile();
    if (file == null) {
      return false;
    }
    Logger.info("requestCrash|filename|" + file.getName());
    consumedFiles.add(file);
    List<String> lines = readLines(file);
    if (lines.isEmpty()) {
      callback.onFailure(ResultCode.RESULT_CODE_EMPTY_FILE, null);
      return true;
    }
    callback.onFailure(ResultCode.RESULT_CODE_DATA_READ, lines);
    return true;
  }

  @Override
  public void stop() {
    // Deletes exactly the files handed out since the set was last cleared, then empties the set.
    for (File f : consumedFiles) {
      if (f.exists()) {
        boolean isSuc = f.delete();
        Logger.debug("cleanCache|" + f.getName() + "|deleted|" + isSuc);
      }
    }
    consumedFiles.clear();
  }

  /******************
   *
   *  准备读取的搜索
   *
   *****************/

  private File nextEventFile() {
    // Oldest first, skipping consumed files; start clears the set beforehand, so this is usually
    // the oldest file.
    File[] files = sortedFiles(cacheDir, true);
    if (files != null && files.length > 0) {
      for (File f : files) {
        if (!isConsumed(f)) {
          return f;
        }
      }
    }
    return null;
  }

  private File nextCrashFile() {
    return firstSortedFile(crashDir, true);
  }

  /**
   * Matches by absolute path.
   */
  private boolean isConsumed(File f) {
    if (consumedFiles != null && !consumedFiles.isEmpty()) {
      for (File cf : consumedFiles) {
        if (cf.getAbsolutePath().equals(f.getAbsolutePath())) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * With olderFirst true this is the file modified earliest.
   */
  private static File firstSortedFile(File dir, boolean olderFirst) {
    File[] files = sortedFiles(dir, olderFirst);
    if (files == null || files.length == 0) {
      Logger.debug("getTimeSortedFile|dir:" + dir.getName() + "|size:0");
      return null;
    }
    Logger.debug("getTimeSortedFile|dir:" + dir.getName() + "|size:" + files.length);
    return files[0];
  }

  /**
   * Returns null for an empty or unlistable folder; a single file is returned without sorting, and
   * olderFirst false sorts newest first.
   */
  private static File[] sortedFiles(File dir, final boolean olderFirst) {
    File[] files = dir.listFiles();
    if (files == null || files.length == 0) {
      Logger.debug("getTimeSortedFile|dir:" + dir.getName() + "|size:0");
      return null;
    } else if (files.length > 1) {
      Arrays.sort(files, new Comparator<File>() {
        @Override public int compare(File o1, File o2) {
          int rs = Long.compare(o1.lastModified(), o2.lastModified());
          return olderFirst ? rs : -rs;
        }
      });
    }
    return files;
  }
}
