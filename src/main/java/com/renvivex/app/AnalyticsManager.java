/*
 * Records analytics calls as events and routes them into one of two file-backed pipelines. Most
 * calls feed the realtime pipeline, onOtherEventMap feeds only the other one, and the app-duration
 * event goes to both. Each pipeline is an EventQueue whose background thread hands events to a
 * FileEventCache, and each has an EventUploader built on the same cache. SessionManager supplies
 * session ids and calls onSessionEnd and onSessionStart around each new session. Activities and
 * pages are timed between paired start and stop calls. Both uploaders are told to send when a
 * matching onPause brings the resumed-activity count to zero, or when the optional timer fires.
 */
package com.renvivex.app;

import android.content.Context;
import android.text.TextUtils;

import com.renvivex.core.FridayConstants;
import com.renvivex.core.FridayKeys;
import com.renvivex.core.FridaySettings;
import com.renvivex.cache.EventUploader;
import com.renvivex.cache.FileEventCache;
import com.renvivex.report.event.BaseEvent;
import com.renvivex.report.event.CrashEvent;
import com.renvivex.report.event.DurationEvent;
import com.renvivex.report.event.PageViewEvent;
import com.renvivex.core.util.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AnalyticsManager implements SessionManager.SessionListener {

    /**
     * Set back to null by release, so the next getInstance builds a fresh manager with new caches,
     * queues and uploaders.
     */
    private static volatile AnalyticsManager instance;

    /**
     * The activity opened by onResume and not yet paused; while it is non-null, a further onResume
     * is ignored.
     */
    private PageViewEvent currentActivity;

    /**
     * Raised by each accepted onResume and lowered by each matching onPause; reaching 0 triggers a
     * flush.
     */
    private int activityCount = 0;

    private FileEventCache realtimeStore;
    private EventQueue realtimeQueue;
    private EventUploader realtimeUploader;
    /**
     * Open page timings keyed by page name, so different pages can be timed at once but the same
     * name only once.
     */
    private ConcurrentHashMap<String, PageViewEvent> pageRecords;

    private FileEventCache otherStore;
    private EventQueue otherQueue;
    private EventUploader otherUploader;

    private SessionManager sessionManager;

    private ScheduledExecutorService reportScheduler;
    private Future reportTask;

    /**
     * Each uploader is scheduled as soon as it is built; the two pipelines differ in cache file
     * and in the uploader's boolean flag.
     */
    private AnalyticsManager() {
        realtimeStore = new FileEventCache();
        realtimeQueue = new EventQueue(realtimeStore);
        realtimeUploader = new EventUploader(realtimeStore, false);
        realtimeUploader.scheduleDelayed();

        pageRecords = new ConcurrentHashMap<>();

        otherStore = new FileEventCache(FridayConstants.OTHER_CACHE_FILE_NAME);
        otherQueue = new EventQueue(otherStore);
        otherUploader = new EventUploader(otherStore, true);
        otherUploader.scheduleDelayed();
    }

    public static AnalyticsManager getInstance() {
        if (instance == null) {
            synchronized (AnalyticsManager.class) {
                if (instance == null) {
                    instance = new AnalyticsManager();
                }
            }
        }
        return instance;
    }

    public void start() {
        // The listener is set before startSession, so even the first new session calls
        // onSessionEnd and onSessionStart on this manager.
        getSessionManager().setListener(this);
        getSessionManager().startSession();

        // FridaySettings stores only values above 30000 ms, so the default 0 leaves the timer off;
        // with 60000 the first flush runs after 60 s and then one runs every 60 s.
        final long interval = FridaySettings.getReportIntervalMillis();
        if (interval > 0) {
            reportScheduler = Executors.newSingleThreadScheduledExecutor();
            scheduleReport(reportScheduler, interval);
        }
    }

    private void scheduleReport(ScheduledExecutorService reportScheduler, final long interval) {
        reportTask = reportScheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                Logger.warn("run report interval = " + interval);
                AnalyticsManager.this.flush();
            }
        }, interval, interval, TimeUnit.MILLISECONDS);
    }

    public void onEvent(String eventName) {
        BaseEvent baseEvent = new BaseEvent(eventName, getSessionManager().getSessionId());
        realtimeQueue.enqueue(baseEvent);
    }

    public void onEventValue(String eventName, String value) {
        BaseEvent baseEvent = new BaseEvent(eventName, value, getSessionManager().getSessionId());
        realtimeQueue.enqueue(baseEvent);
    }

    public void onEventMap(String eventName, Map<String, Object> customParams) {
        BaseEvent baseEvent = new BaseEvent(eventName, customParams, getSessionManager().getSessionId());
        realtimeQueue.enqueue(baseEvent);
    }

    public void onOtherEventMap(String eventName, Map<String, Object> customParams) {
        BaseEvent baseEvent = new BaseEvent(eventName, customParams, getSessionManager().getSessionId());
        otherQueue.enqueue(baseEvent);
    }

    /**
     * Stops the timer, then releases each cache, queue and uploader and the session manager, and
     * clears instance; this object must not be used afterwards, and getInstance will build a new
     * one.
     */
    public void release() {
        if (reportTask != null) {
            reportTask.cancel(true);
            reportTask = null;
        }

        if (reportScheduler != null) {
            reportScheduler.shutdown();
            reportScheduler = null;
        }

        if (realtimeStore != null) {
            realtimeStore.release();
            realtimeStore = null;
        }

        if (realtimeQueue != null) {
            realtimeQueue.shutdown();
            realtimeQueue = null;
        }

        if (realtimeUploader != null) {
            realtimeUploader.release();
            realtimeUploader = null;
        }

        if (otherStore != null) {
            otherStore.release();
            otherStore = null;
        }
        if (otherQueue != null) {
            otherQueue.shutdown();
            otherQueue = null;
        }
        if (otherUploader != null) {
            otherUploader.release();
            otherUploader = null;
        }
        if (getSessionManager() != null) {
            getSessionManager().release();
            sessionManager = null;
        }

        if (pageRecords != null) {
            pageRecords.clear();
            pageRecords = null;
        }
        activityCount = 0;
        currentActivity = null;
        instance = null;
    }

    public void onResume(Context context) {
        if (currentActivity != null) {
            Logger.warn("did you forget last onPause?");
            return;
        }

        // Runs before the page event is built, so the event carries the extended or newly started
        // session id.
        getSessionManager().startOrExtendSession();
        String activityName = context.getClass().getSimpleName();
        currentActivity = new PageViewEvent(activityName, getSessionManager().getSessionId());
        currentActivity.start();
        incrementActivityCount();
    }

    public void onPause(Context activity) {
        if (currentActivity == null) {
            Logger.warn("did you forget onResume?");
            return;
        }

        // The session is paused even when the names differ; in that case the open activity stays
        // recorded.
        getSessionManager().pause();
        String activityName = activity.getClass().getSimpleName();
        // Only simple class names are compared, so same-named activity classes in different
        // packages match each other.
        if (activityName.equals(currentActivity.getPageName())) {
            currentActivity.stop();
            realtimeQueue.enqueue(currentActivity);
            currentActivity = null;
            decrementActivityCount();
        } else {
            Logger.warn("no same activity?");
        }
    }

    public void endCurrentActivity() {
        getSessionManager().pause();
        if (currentActivity != null) {
            currentActivity.stop();
            // dispatch writes to the cache on the calling thread, not through the queue's consumer
            // thread.
            realtimeQueue.dispatch(currentActivity);
        }

        currentActivity = null;
    }

    public void onError(String errorType, String stackTrace) {
        Logger.warn("onError|" + errorType + "|" + stackTrace);
        CrashEvent crashEvent = new CrashEvent(errorType, stackTrace, getSessionManager().getSessionId());
        // The crash goes straight to the cache on the calling thread before onError returns,
        // instead of waiting behind queued events.
        realtimeQueue.dispatch(crashEvent);
    }

    public void flush() {
        realtimeUploader.sendNow();
        otherUploader.sendNow();
    }

    public void onPageStart(String pageName) {
        // A repeated start for a name that is already open is ignored, so the first start time is
        // kept.
        if (pageRecords.get(pageName) != null) {
            Logger.warn("did you forget last onPageStop?");
            return;
        }

        PageViewEvent pageViewEvent = new PageViewEvent(pageName, getSessionManager().getSessionId());
        pageViewEvent.start();
        pageRecords.put(pageName, pageViewEvent);
    }

    public void onPageStop(String pageName) {
        PageViewEvent pageViewEvent = pageRecords.get(pageName);
        if (pageViewEvent == null) {
            Logger.warn("did you forget onPageStart?");
            return;
        }

        pageViewEvent.stop();
        realtimeQueue.enqueue(pageViewEvent);
        // Removing the entry after it is queued lets the same name be started again.
        pageRecords.remove(pageName);
    }

    @Override
    public void onSessionEnd() {
        // This runs inside SessionManager.startNewSession before the new id is stored, so
        // getStoredSessionId still returns the ending session's id. Example: a start time of 1000
        // and a stored pause time of 61000 give a duration of 60000.
        long duration = getSessionManager().getSessionDuration();
        String lastSessionId = getSessionManager().getStoredSessionId();
        if (TextUtils.isEmpty(lastSessionId)) {
            Logger.warn("last session null");
            return;
        }
        // A stored pause time of 0 makes the duration negative, so no event is sent.
        if (duration <= 0) {
            Logger.warn("last duration <= 0");
            return;
        }
        DurationEvent durationEvent = new DurationEvent(FridayKeys.EventName.APP_DURATION, lastSessionId, duration);
        // The same event object goes to both queues, so both caches record the session length.
        realtimeQueue.enqueue(durationEvent);
        otherQueue.enqueue(durationEvent);
    }

    @Override
    public void onSessionStart() {
        // Called after the new session id is stored; only the realtime cache is notified.
        realtimeStore.flushEvents();
    }

    public String getSessionId() {
        return getSessionManager().getSessionId();
    }

    private void incrementActivityCount() {
        ++activityCount;
    }

    private void decrementActivityCount() {
        --activityCount;
        // In a plain resume-then-pause sequence the count goes 0, 1, 0, so every matching onPause
        // ends in a flush.
        if (activityCount == 0) {
            flushOnIdle();
        }
    }

    private void flushOnIdle() {
        flush();
    }

    private SessionManager getSessionManager() {
        if (sessionManager == null) {
            // Cached after the first lookup; release nulls it, and SessionManager.release clears
            // that singleton as well.
            sessionManager = SessionManager.getInstance();
        }
        return sessionManager;
    }
}
