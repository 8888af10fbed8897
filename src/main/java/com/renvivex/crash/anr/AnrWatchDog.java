/*
 * Watches the ANR trace directory and turns a trace for this process into one error report. A
 * FileObserver fires when a file in /data/anr/ is closed after writing; names containing "trace"
 * go to handleTraceFile. That method parses only the trace header and drops traces of other
 * processes or within ten seconds of the last report. It then polls ActivityManager for this
 * process's NOT_RESPONDING state and reports its short and long messages through FridayAgent. The
 * class is a singleton, and start and stop lock on it while they change the shared observer. The
 * parsing flag and lastReportTime are shared by successive file events.
 */
package com.renvivex.crash.anr;

import android.app.ActivityManager;
import android.content.Context;
import android.os.FileObserver;
import android.os.Process;

import com.renvivex.core.FridayAgent;
import com.renvivex.app.AppContext;
import com.renvivex.core.util.Logger;

import java.util.List;

/**
 * Watch dog of ANR
 */

public class AnrWatchDog {

    /**
     * Polling budget for findErrorStateInfo: 10000 / 500 gives pollTimes 20, so up to 21 lookups
     * with a 500 ms sleep after each miss, about 10.5 s in all.
     */
    private static final long PROCESS_ERROR_TIMEOUT_MS = 10 * 1000L;

    /**
     * Minimum gap, in ms, between the timestamps of two traces that both get past the interval
     * check.
     */
    private static final long MIN_REPORT_INTERVAL_MS = 10 * 1000L;

    private static final long POLL_INTERVAL_MS = 500L;

    private static final String ANR_DIR = "/data/anr/";

    private static final String TRACE_MARKER = "trace";

    /**
     * The field is volatile so that the double-checked locking in getInstance publishes a fully
     * built instance to other threads.
     */
    private static volatile AnrWatchDog instance;

    private FileObserver observer;

    /**
     * True while one trace file is being handled; file events that arrive meanwhile are dropped
     * rather than queued.
     */
    private volatile boolean parsing = false;

    /**
     * Timestamp of the last trace that passed the interval check. It starts at 0, so the first
     * trace with a real timestamp always passes.
     */
    private long lastReportTime = 0;

    private TraceParser parser;

    private AnrWatchDog() {
        parser = new TraceParser();
    }

    public static AnrWatchDog getInstance() {
        if (instance == null) {
            synchronized (AnrWatchDog.class) {
                if (instance == null) {
                    instance = new AnrWatchDog();
                }
            }
        }
        return instance;
    }

    /**
     * Start the watch dog
     */
    public synchronized void start() {
        // A non-null observer means watching is active, so a second start does nothing.
        if (observer != null) {
            Logger.debug("It's already started!");
            return;
        }

        observer = createObserver();
        try {
            observer.startWatching();
            Logger.debug("Start anr watch dog!");
        } catch (Exception ex) {
            // Clearing the observer after a failed startWatching lets a later start try again.
            observer = null;
            Logger.error("Start anr watch dog failed!", ex);
        }
    }

    /**
     * Stop the watch dog
     */
    public synchronized void stop() {
        if (observer == null) {
            Logger.debug("It's already closed!");
            return;
        }

        try {
            observer.stopWatching();
            // The observer is cleared only after stopWatching returns; if that throws, it stays
            // set and start keeps treating the watch dog as running.
            observer = null;
            Logger.debug("Close anr watch dog!");
        } catch (Exception e) {
            Logger.error("Stop anr watch dog failed!", e);
        }
    }

    /**
     * Create the observer fo trace notification
     *
     * @return the observer
     */
    private FileObserver createObserver() {
        // CLOSE_WRITE fires once a writer closes the file, so the trace is complete when it is
        // read.
        return new FileObserver(ANR_DIR, FileObserver.CLOSE_WRITE) {
            @Override
            public void onEvent(int event, String path) {
                if (path == null) {
                    return;
                }

                if (path.contains(TRACE_MARKER)) {
                    // FileObserver passes a name relative to the watched directory, so the
                    // directory is prefixed to get a readable path.
                    path = ANR_DIR + path;
                    Logger.debug("Is anr file:" + path);
                    handleTraceFile(path);
                }
            }
        };
    }

    /**
     * Handle trace file when is was created
     *
     * @param filePath the trace file path
     */
    private void handleTraceFile(String filePath) {
        // The flag is reset in finally, so every early return below also clears it.
        if (parsing) {
            Logger.debug("Is already in parse, just return!");
            return;
        }
        parsing = true;

        try {
            // With parseStacks false, the parser stops after the first block's header and Cmd
            // line, which gives pid, timestamp and process name.
            TraceInfo traceInfo = parser.parse(filePath, false);
            if (traceInfo == null) {
                Logger.debug("Can't get trace, just return!");
                return;
            }

            long pid = Process.myPid();
            if (pid != traceInfo.getPid()) {
                Logger.debug("ANRTrace: Not our process, no need to handle:" + traceInfo.getProcessName());
                return;
            }

            // check trace time valid
            long traceTimestamp = traceInfo.getTimestamp();
            // A missing timestamp falls back to the current time, so the interval check still has
            // a value to compare.
            if (traceTimestamp <= 0) {
                Logger.debug("Can't get trace timestamp, set to currentTimeMillis");
                traceTimestamp = System.currentTimeMillis();
            }
            // Example: last report at trace time 100000, new trace at 105000, giving a difference
            // of 5000 < 10000, so it is skipped. Math.abs also skips a trace stamped up to 10 s
            // earlier.
            if (Math.abs(traceTimestamp - lastReportTime) < MIN_REPORT_INTERVAL_MS) {
                Logger.debug("Shout not process another anr in this period:" + MIN_REPORT_INTERVAL_MS);
                return;
            }
            // The window is taken before the error-state lookup, so it counts even if no matching
            // error state is found below.
            lastReportTime = traceTimestamp;

            ActivityManager.ProcessErrorStateInfo errorStateInfo = findErrorStateInfo(AppContext.get(),
                    PROCESS_ERROR_TIMEOUT_MS);
            if (errorStateInfo == null) {
                Logger.debug("Can't found a process error state info!");
                return;
            }

            if (pid != errorStateInfo.pid) {
                Logger.debug("ProcessErrorStateInfo: Not our process, no need to handle:" + errorStateInfo.processName);
                return;
            }

            traceInfo.setShortMsg(errorStateInfo.shortMsg);
            traceInfo.setLongMsg(errorStateInfo.longMsg);

            Logger.debug("Found a valid anr:" + traceInfo.toString());
            reportAnr(traceInfo);
        } finally {
            parsing = false;
        }
    }

    private ActivityManager.ProcessErrorStateInfo findErrorStateInfo(Context context, long timeoutMs) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // A negative timeout gives pollTimes 0, which still means one lookup and one sleep.
        long pollTimes = timeoutMs < 0 ? 0 : timeoutMs / POLL_INTERVAL_MS;

        long tryTime = 0;
        while (tryTime <= pollTimes) {
            Logger.debug("Try to get anr error state info:" + tryTime++);

            List<ActivityManager.ProcessErrorStateInfo> pesil = am.getProcessesInErrorState();
            if (pesil != null) {
                for (ActivityManager.ProcessErrorStateInfo info : pesil) {
                    // Takes the first NOT_RESPONDING entry of our own process; other processes' are
                    // skipped.
                    if (info.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING
                            && info.pid == Process.myPid()) {
                        Logger.debug("Found an anr error info!");
                        return info;
                    }
                }
            }

            try {
                Thread.sleep(POLL_INTERVAL_MS);
            } catch (InterruptedException e) {
                // The loop goes on after an interruption, so the full polling budget is still
                // used.
                Logger.error("Interrupted to get info.", e);
            }
        }

        Logger.debug("Get anr error info end!");
        return null;
    }

    /**
     * Report the anr
     *
     * @param traceInfo the info of anr
     */
    private void reportAnr(TraceInfo traceInfo) {
        // The report text is the short message, a newline, then the long message; StringBuilder
        // writes a null message as "null".
        StringBuilder result = new StringBuilder();
        result.append(traceInfo.getShortMsg()).append("\n");
        result.append(traceInfo.getLongMsg());
        FridayAgent.onError("ANR", result.toString());

        // The current activity is ended after the error has been handed to FridayAgent.
        FridayAgent.endCurrentActivity();
    }
}
