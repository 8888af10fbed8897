/*
 * Tracks app sessions in shared preferences and decides on each app start whether to continue the
 * current session or begin a new one. onAppStart compares the stored app start and end timestamps
 * with AnalyzeConfig.CONTINUE_SESSION_MILLIS, and onAppPause records the end timestamps that
 * comparison relies on. Starting a new session copies the previous session's id and start time
 * into launch_session_id and launch_datetime. Session ids are hashes of the device id, the app key
 * and the current time.
 */
package com.evrebex.myou.analyze;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrebex.util.FileMd5Verifier;
import com.evrebex.util.LogUtil;
import com.evrebex.myou.MengYouConfig;
import com.evrebex.myou.PrefsUtil;

import java.text.SimpleDateFormat;

public class SessionManager {
    static final String SESSION_ID = "session_id";
    static final String SESSION_START_TIME = "session_start_time";
    static final String SESSION_END_TIME = "session_end_time";

    private static final String APP_START_TIME = "a_start_time";
    private static final String APP_END_TIME = "a_end_time";
    private static final String FILE = "FILE";

    private static SessionManager sInstance = null;

    private SessionManager() {
    }

    private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Created lazily; the lock is taken only while the instance is still null.
     */
    static SessionManager getInstance() {
        if (sInstance == null) {
            synchronized (SessionManager.class) {
                if (sInstance == null) {
                    sInstance = new SessionManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns true only when the time check starts a session; a session started because no id was
     * stored returns false. Every path that finds preferences then marks the app as running by
     * setting the start time to now and the end time to 0.
     */
    boolean onAppStart(Context context) {
        SharedPreferences sharedPreferences = PrefsUtil.getGeneralPreference(context);
        if (sharedPreferences == null) {
            return false;
        }
        boolean isEnter = false;
        if (shouldStartNewSession(sharedPreferences)) {
            startNewSession(context, sharedPreferences);
            isEnter = true;
        } else {
            String sessionId = sharedPreferences.getString(SESSION_ID, null);
            if (sessionId == null) {
                LogUtil.i("Can't get old session.");
                // Start new session
                startNewSession(context, sharedPreferences);
            } else {
                // Resume current session
                LogUtil.i("Extend current session: " + sessionId);
            }
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(APP_START_TIME, System.currentTimeMillis());
        editor.putLong(APP_END_TIME, 0);
        editor.commit();
        return isEnter;
    }

    void onAppPause(Context context) {
        SharedPreferences sharedPreferences = PrefsUtil.getGeneralPreference(context);
        if (sharedPreferences == null)
            return;
        long appStartTime = sharedPreferences.getLong(APP_START_TIME, 0);
        // Records the pause when the app was marked running, or always when activity duration
        // tracking is off. Zeroing the start time makes the next shouldStartNewSession decide from
        // the end time.
        if (appStartTime != 0 || !AnalyzeConfig.ACTIVITY_DURATION_OPEN) {
            long curTime = System.currentTimeMillis();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong(APP_START_TIME, 0);
            editor.putLong(APP_END_TIME, curTime);
            editor.putLong(SESSION_END_TIME, curTime);
            editor.commit();
        }
    }

    /**
     * Removes all five session and app timestamp keys in one commit; the launch_session_id and
     * launch_datetime entries are left in place.
     */
    private void clearSession(SharedPreferences sp) {
        SharedPreferences.Editor edit = sp.edit();
        edit.remove(SESSION_START_TIME);
        edit.remove(SESSION_END_TIME);
        edit.remove(SESSION_ID);
        edit.remove(APP_START_TIME);
        edit.remove(APP_END_TIME);
        edit.commit();
        return;
    }

    private boolean shouldStartNewSession(SharedPreferences sharedPreferences) {
        // Missing keys read as 0, so on a first run both checks fail and a new session starts.
        long startTime = sharedPreferences.getLong(APP_START_TIME, 0);
        long endTime = sharedPreferences.getLong(APP_END_TIME, 0);
        long nowTime = System.currentTimeMillis();
        // A start time that is still set means no pause was recorded; if CONTINUE_SESSION_MILLIS
        // were 30000, a start 10 s ago continues the session.
        if (startTime != 0 && (nowTime - startTime) < AnalyzeConfig.CONTINUE_SESSION_MILLIS) {
            return false;
        }
        // Otherwise the gap since the last pause decides: with the same 30000, a pause 20 s ago
        // continues the session and one 40 s ago starts a new one.
        if ((nowTime - endTime) < AnalyzeConfig.CONTINUE_SESSION_MILLIS) {
            return false;
        }
        return true;
    }

    private String startNewSession(Context context, SharedPreferences sharedPreferences) {
        // The id is generated first, so a null app key throws before any preference is written.
        String newSessionId = genSessionId(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();

    /* End last session */
        String oldSessionId = sharedPreferences.getString(SESSION_ID, "empty");
        long oldSessionStartTime = sharedPreferences.getLong(SESSION_START_TIME, -1);
        // The defaults "empty" and -1 mark a missing old session. The previous id and its start,
        // formatted as yyyy-MM-dd HH:mm:ss, are saved only when both were stored; "empty" is the
        // same value createLaunchArray skips.
        if (!"empty".equals(oldSessionId)) {
            if (oldSessionStartTime != -1) {
                editor.putString("launch_session_id", oldSessionId);
                String datetime = mSimpleDateFormat.format(oldSessionStartTime);

                editor.putString("launch_datetime", datetime);
            }
        }

    /* Start new session */
        editor.putString(SESSION_ID, newSessionId);
        // The new session starts now with its end reset to 0; the launch entries and the new
        // session are applied together by the single commit below.
        editor.putLong(SESSION_START_TIME, System.currentTimeMillis());
        editor.putLong(SESSION_END_TIME, 0);
        editor.commit();
        LogUtil.i("Start new session: " + newSessionId);
        return newSessionId;
    }

    private String genSessionId(Context context) {
        final String deviceId = MengYouConfig.getDeviceId(context);
        final String appKey = MengYouConfig.getAppKey(context);
        long ts = System.currentTimeMillis();
        if (appKey == null) {
            throw new RuntimeException("Appkey is null or empty, please check AndroidManifest.xml");
        }
        // Device id, app key and the millisecond timestamp are concatenated before hashing, so
        // sessions started in different milliseconds hash different inputs.
        return FileMd5Verifier.hash(deviceId + appKey + ts);
    }
}
