/*
 * Keeps the Friday SDK's session id and its resume, pause, last-pause and start times in one
 * private SharedPreferences file, read and written on each call. Each access goes through
 * AppContext, so AppContext.init must run first; after release the null context makes every call
 * throw NullPointerException. Unset times read as 0 and an unset id as null.
 */
package com.renvivex.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvivex.app.AppContext;

/**
 * Session id and times of the Friday SDK, kept in SharedPreferences so they outlive the process.
 */
public class SessionStore {
    private static final String PREFS_NAME = "friday_session";
    private static final String KEY_SESSION_ID = "session_id";
    private static final String KEY_RESUME_TIME = "resume_time";
    private static final String KEY_PAUSE_TIME = "pause_time";
    private static final String KEY_LAST_PAUSE_TIME = "last_pause_time";
    private static final String KEY_SESSION_START_TIME = "session_start_time";
    /**
     * volatile makes the double-checked lock in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile SessionStore instance;

    public static SessionStore getInstance() {
        if (instance == null) {
            synchronized (SessionStore.class) {
                if (instance == null) {
                    instance = new SessionStore();
                }
            }
        }
        return instance;
    }

    private SharedPreferences prefs() {
        // The preferences object is looked up on every call rather than cached.
        return AppContext.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getSessionId() {
        return prefs().getString(KEY_SESSION_ID, null);
    }

    public void setSessionId(String sessionId) {
        // apply writes to disk in the background but updates the in-memory values at once, so a
        // get right after a set returns the new value.
        prefs().edit().putString(KEY_SESSION_ID, sessionId).apply();
    }

    public long getResumeTime() {
        return prefs().getLong(KEY_RESUME_TIME, 0);
    }

    public void setResumeTime(long time) {
        prefs().edit().putLong(KEY_RESUME_TIME, time).apply();
    }

    /**
     * The resume time written by setResumeTime: 0 while no resume is pending.
     */
    public long getLastResumeTime() {
        return getResumeTime();
    }

    public long getPauseTime() {
        return prefs().getLong(KEY_PAUSE_TIME, 0);
    }

    public void setPauseTime(long time) {
        prefs().edit().putLong(KEY_PAUSE_TIME, time).apply();
    }

    public long getLastPauseTime() {
        return prefs().getLong(KEY_LAST_PAUSE_TIME, 0);
    }

    public void setLastPauseTime(long time) {
        prefs().edit().putLong(KEY_LAST_PAUSE_TIME, time).apply();
    }

    public long getSessionStartTime() {
        return prefs().getLong(KEY_SESSION_START_TIME, 0);
    }

    public void setSessionStartTime(long time) {
        prefs().edit().putLong(KEY_SESSION_START_TIME, time).apply();
    }
}
