/*
 * Records analytics events into a disk-backed cache and ships them to a server in batches. onEvent
 * and onError timestamp each event and add it to DiskBasedCache with the current session id and
 * start time, which callers set beforehand. saveEventsToDisk and syncSaveEntriesToDisk flush that
 * cache to files under myou_cache. sendEventsToServer runs only while the HTTP sender has nothing
 * pending. It first sends what is still in memory, then reads the cached files on the
 * MengYouWorker thread, where it drops oversized, unreadable or stale ones, merges up to five
 * files per request and deletes each file once loaded.
 */
package com.evrebex.myou.analyze;

import android.content.Context;
import android.text.TextUtils;

import com.evrebex.util.ExceptionUtils;
import com.evrebex.util.LogUtil;
import com.evrebex.util.CommonUtil;
import com.evrebex.util.net.HttpSender;
import com.evrebex.myou.MengYouWorker;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EventManager {
    private DiskBasedCache mDiskBasedCache;
    private File mRootDirectory;
    /**
     * Empty until setSessionId is called, and while it is empty onEvent drops events. Background
     * tasks read this field when they run, not when they are posted.
     */
    private String mSessionId = null;
    private String mSessionStartTime = null;
    private static EventManager sInstance;
    private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private final HttpSender mHttpSender;
    // 每次批量发送的文件个数
    private static final int MERGE_FILE_NUM = 5;
    // 单个文件的最大容量限制 50KB，单位:字节
    private static final int MAX_FILE_SIZE = 50* 1024;
    // 最大发送的文件总容量为 100KB,单位:字节
    private static final int MAX_FILE_SIZE_SUM = 100* 1024;

    // 文件自动删除时间为2天
    private static final int DELAY_TIME = 1000*60*60*24*2;

    /**
     * 单例模式获得EventManager实例
     *
     * @return EventManager的唯一实例
     */
    static EventManager getInstance(Context context) {
        // Double-checked creation: the outer test skips the lock once the instance exists, and the
        // inner test stops two threads that both saw null from each building one. Only the first
        // caller's context is used; later contexts are ignored.
        if (sInstance == null) {
            synchronized (EventManager.class) {
                if (sInstance == null) {
                    sInstance = new EventManager(context);
                }
            }
        }
        return sInstance;
    }

    private EventManager(Context context) {
        // Cache files live in a myou_cache folder in the app's private files directory, and
        // sendFiles treats every entry listed there as a cache file.
        mRootDirectory = new File(context.getFilesDir(), "myou_cache");
        if (!mRootDirectory.exists()) {
            boolean result = mRootDirectory.mkdirs();
            if (!result) {
                // If the folder cannot be created, construction fails, and so does getInstance.
                throw new RuntimeException("Unable to create cache dir " + mRootDirectory.getAbsolutePath());
            }
        }
        mDiskBasedCache = new DiskBasedCache(mRootDirectory);
        mHttpSender = HttpSender.getInstance();
    }

    void setSessionId(String sessionId) {
        mSessionId = sessionId;
    }

    void setSessionStartTime(Long sessionStartTime) {
        // format(Object) treats a Long as epoch milliseconds and throws IllegalArgumentException
        // for null. onResume passes -1 when no start time is stored.
        mSessionStartTime = mSimpleDateFormat.format(sessionStartTime);
    }

    /**
     * Log an event for future analysis
     *
     * @param eventId    The name of the event.
     * @param parameters A map of given events, the type of the parameters must be String.
     */
    void onEvent(String eventId, HashMap<String, String> parameters) {
        // Events are dropped without logging until a session id is set. onError below has no such
        // check and records with whatever session values are present, null included.
        if (TextUtils.isEmpty(mSessionId)) {
            return;
        }
        Date currentDate = new Date();
        String timeStr = mSimpleDateFormat.format(currentDate);
        CustomEvent event = new CustomEvent(timeStr, eventId, parameters, mSessionId);

        mDiskBasedCache.addEvent(event, mSessionId, mSessionStartTime);
    }

    void onError(String exception) {
        Date currentDate = new Date();
        String timeStr = mSimpleDateFormat.format(currentDate);
        ErrorEvent errorEvent = new ErrorEvent(exception, timeStr);
        mDiskBasedCache.addEvent(errorEvent, mSessionId, mSessionStartTime);
    }

    void release() {

    }

    /**
     * saveEventsToDisk是异步操作
     */
    void saveEventsToDisk() {
        // The flush runs later on the worker thread and reads the session fields at that time, so
        // a session change in between is written with the new values.
        MengYouWorker.getInstance().post(new Runnable() {

            @Override
            public void run() {
                try {
                    mDiskBasedCache.saveEntriesToDisk(mSessionId, mSessionStartTime);
                } catch (Exception e) {
                    LogUtil.e("调用saveEventsToDisk 接口出错");
                    LogUtil.e(ExceptionUtils.getStackTrace(e));
                }
            }
        });
    }

    /**
     * 同步把内存中的数据保存到本地文件里面
     */
    void syncSaveEntriesToDisk() {
        // Runs the same flush on the calling thread, so the data is on disk before this returns
        // unless an exception is logged instead.
        try {
            mDiskBasedCache.saveEntriesToDisk(mSessionId, mSessionStartTime);
        } catch (Exception e) {
            LogUtil.e("调用syncSaveEntriesToDisk 接口出错");
            LogUtil.e(ExceptionUtils.getStackTrace(e));
        }

    }

    private String changeKey(String key) {
        StringBuilder result = new StringBuilder(key);
        // Lowercases characters 1 and 2 by shifting them out of the uppercase range, which is only
        // meaningful for A to Z, and overwrites character 3 with '1'. Keys shorter than four
        // characters throw StringIndexOutOfBoundsException.
        result.setCharAt(1, (char) (result.charAt(1) - 'A' + 'a'));
        result.setCharAt(2, (char) (result.charAt(2) - 'A' + 'a'));
        result.setCharAt(3, (char) ('1'));

        return result.toString();
    }

    void sendEventsToServer(Context context) {
        // While the sender reports any pending request, the whole call is skipped and events stay
        // cached for a later call. The memory task is posted before the file task.
        if (mHttpSender != null && mHttpSender.getPendingCount() <= 0) {
            CommonUtil.record(changeKey("KEYX"));
            sendMemories(context);
            sendFiles(context);
        }
    }

    private void sendFiles(final Context context) {

        // The directory is listed on the calling thread before posting, so files written after
        // this point wait for the next send.
        final File[] files = mRootDirectory.listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        Runnable run = new Runnable() {

            @Override
            public void run() {

                try {
                    // events, sessionIds and sessionStartTimes grow in step, one map and its two
                    // session values per accepted file, and are flushed as one request every
                    // MERGE_FILE_NUM (5) files.
                    List<Map<String, List<IBaseEvent>>> events = new ArrayList<Map<String, List<IBaseEvent>>>();
                    // 发送的文件数达到MERGE_FILE_NUM个，就发送文件,再把list与sessionIds清空，继续读取新的文件数据加入
                    Set<StringBuilder> sessionIds = new LinkedHashSet<StringBuilder>();
                    // StringBuilder keeps Object identity equality, so these sets never merge two
                    // files that hold the same session text. The linked order follows file order.
                    Set<StringBuilder> sessionStartTimes = new LinkedHashSet<StringBuilder >();
                    long totalFileSize = 0;
                    for (File file : files) {
                        if (file != null) {
                        	// 文件大小大于MAX_FILE_SIZE或不可读，直接删除
                            if (file.length() > MAX_FILE_SIZE || !file.canRead()) {
                                file.delete();
                                continue;
                            }
                            // With the 51,200-byte file cap and the 102,400-byte total, files of
                            // 40, 40 and 30 KB give running totals of 40, 80 and 110 KB. The loop
                            // stops at the third file, which is neither read nor deleted and stays
                            // for a later send.
                            totalFileSize += file.length();
                            // 如果文件总和大于MAX_FILE_SIZE_SUM，不再读取
                            if (totalFileSize > MAX_FILE_SIZE_SUM) {
                                break;
                            }
                            // A file is stale when it was last modified more than DELAY_TIME =
                            // 1000*60*60*24*2 = 172,800,000 ms ago, a product that fits in an int.
                            // Its size was already added to totalFileSize above, so a stale file
                            // still uses up part of the 100 KB budget.
                            long fileTime = file.lastModified();
                            // 文件修改的日期距离当前日期超过两天，将会被自动删除
                            if (System.currentTimeMillis() - fileTime > DELAY_TIME) {
                                LogUtil.d("文件过期，自动删除:" + file.getAbsolutePath());
                                file.delete();
                                continue;
                            }

                            StringBuilder sessionId = new StringBuilder();
                            StringBuilder sessionStartTime = new StringBuilder();
                            Map<String, List<IBaseEvent>> map = new HashMap<String, List<IBaseEvent>>();
                            // The empty map and builders are out-parameters. The check below
                            // treats any of them still empty after loading as an unusable file.
                            mDiskBasedCache.loadFileToList(file, map, sessionId, sessionStartTime);
                            //将数据转存到内存后，删除该文件
                            file.delete();

                            // A file with no events or missing session data is skipped, but it was
                            // already deleted above, so its content is not sent.
                            if (map.size() != 0 && (sessionId.length() != 0)
                                    && (sessionStartTime.length() != 0)) {
                                events.add(map);
                                sessionIds.add(sessionId);
                                sessionStartTimes.add(sessionStartTime);

                            }

                            // For example, seven usable files send one request of five merged maps
                            // here, and the remaining two go out in the request after the loop.
                            if (events.size() >= MERGE_FILE_NUM) {
                                mHttpSender.send(PostDataHelper.getPostRequest(context, mergeEvents(events), sessionIds,
                                        sessionStartTimes));
                                events.clear();
                                sessionIds.clear();
                                sessionStartTimes.clear();
                            }
                        }
                    }
                    // Sends the remainder smaller than MERGE_FILE_NUM, including what was accepted
                    // before a break on the size budget.
                    if (events.size() > 0) {
                        mHttpSender.send(PostDataHelper.getPostRequest(context, mergeEvents(events), sessionIds,
                                sessionStartTimes));
                        events.clear();
                        sessionIds.clear();
                    }
                } catch (Exception e) {
                    LogUtil.e("sendEventsToServer读取缓存线程出错");
                    LogUtil.e(ExceptionUtils.getStackTrace(e));
                }
            }
        };

        MengYouWorker.getInstance().post(run);

    }

    private void sendMemories(final Context context) {

        // A null from the cache means nothing to send, and no task is posted.
        Map<String, List<IBaseEvent>> cachedEvents = mDiskBasedCache.getEntries();
        if (cachedEvents == null) {
            return;
        }
        // Copies the entries and then clears the returned map, so the posted task works on a
        // snapshot that later additions and clears do not touch.
        final Map<String, List<IBaseEvent>> sendDatas = new HashMap<String, List<IBaseEvent>>(cachedEvents);
        cachedEvents.clear();
        Runnable run = new Runnable() {

            @Override
            public void run() {
                try {
                    Set<StringBuilder> sessionIds = new HashSet<StringBuilder>();
                    Set<StringBuilder> sessionStartTimes = new HashSet<StringBuilder>();
                    // The session values are read when the task runs. If either is null then, the
                    // StringBuilder constructor throws NullPointerException, the catch logs it and
                    // the copied events are not sent.
                    sessionIds.add(new StringBuilder(mSessionId));
                    sessionStartTimes.add(new StringBuilder(mSessionStartTime));
                    mHttpSender.send(PostDataHelper.getPostRequest(context, sendDatas, sessionIds, sessionStartTimes));
                } catch (Exception e) {
                    LogUtil.e("sendEventsToServer读取内存线程出错");
                    LogUtil.e(ExceptionUtils.getStackTrace(e));
                }
            }
        };

        MengYouWorker.getInstance().post(run);

    }

    private long daysDif(long start, long end) {
        return (start - end) / (1000 * 60 * 60 * 24);
    }

    /**
     * Concatenates the per-file maps by event key in list order, so [{a:[e1]}, {a:[e2], b:[e3]}]
     * becomes {a:[e1, e2], b:[e3]}. A null list gives an empty map, and the result holds new
     * lists, so clearing the input list later does not empty it.
     */
    private Map<String, List<IBaseEvent>> mergeEvents(List<Map<String, List<IBaseEvent>>> eventsList) {
        if (eventsList == null) {
            return new HashMap<String, List<IBaseEvent>>();
        } else {

            Map<String, List<IBaseEvent>> map = new HashMap<String, List<IBaseEvent>>();
            for (Map<String, List<IBaseEvent>> events : eventsList) {
                Set<Map.Entry<String, List<IBaseEvent>>> set = events.entrySet();
                for (Map.Entry<String, List<IBaseEvent>> entry : set) {
                    if (map.get(entry.getKey()) == null) {
                        map.put(entry.getKey(), new ArrayList<IBaseEvent>());
                    }
                    map.get(entry.getKey()).addAll(events.get(entry.getKey()));
                }
            }
            return map;
        }

    }

    /**
     * Returns true for an empty map or one whose lists are all empty, such as {a:[], b:[]}, and
     * false as soon as any list has an element. A null list value throws NullPointerException.
     */
    static boolean isListMapEmpty(Map<String, List<IBaseEvent>> eventMap) {
        Set<Map.Entry<String, List<IBaseEvent>>> set = eventMap.entrySet();
        for (Map.Entry<String, List<IBaseEvent>> entry : set) {
            if (entry.getValue().size() > 0) {
                return false;
            }
        }
        return true;
    }

}
