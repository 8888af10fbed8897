/*
 * Tracks the analytics session. The session id and timestamps persist in SessionStore, and this
 * singleton keeps the current id in memory. On a new session it calls one listener to say the old
 * session ended and the new one began. startOrExtendSession, called on each resume, reuses the
 * stored id inside the continue window and otherwise starts a new session. pause records when the
 * app left. A new id is the hash of the user id, device id and current time.
 */
package com.renvivex.app;

import com.renvivex.core.FridaySettings;
import com.renvivex.core.util.HashUtils;
import com.renvivex.core.util.Logger;
import com.renvivex.core.util.SessionStore;

public class SessionManager {
    private static volatile SessionManager instance;
    private String sessionId = null;
    private SessionListener listener;

    private SessionManager() {
    }

    static SessionManager getInstance() {
        if (instance == null) {
            synchronized (SessionManager.class) {
                if (instance == null) {
                    instance = new SessionManager();
                }
            }
        }
        return instance;
    }

    public void startSession() {
        startNewSession();
    }

    public void setListener(SessionListener listener) {
        this.listener = listener;
    }

    String getSessionId() {
        return sessionId;
    }

    void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void release() {
        sessionId = null;
        listener = null;
        instance = null;
    }

    /**
     * Returns true when a new session was started. Resume and pause times are updated only after
     * the expiry check, so that check sees the values left by the previous pause.
     */
    boolean startOrExtendSession() {
        SessionStore store = SessionStore.getInstance();
        String id;
        boolean startNewSession = true;
        if (isSessionExpired()) {
            id = startNewSession();
        } else {
            id = store.getSessionId();
            if (id == null) {
                Logger.info("Can't get old session.");
                id = startNewSession();
            } else {
                Logger.info("Extend current session: " + id);
                startNewSession = false;
            }
        }

        setSessionId(id);
        store.setResumeTime(System.currentTimeMillis());
        store.setPauseTime(0);
        return startNewSession;
    }

    /**
     * Two pause fields are set: the pause time feeds getSessionDuration and is cleared on resume,
     * while the last pause time feeds isSessionExpired.
     */
    void pause() {
        SessionStore store = SessionStore.getInstance();
        // A resume time of 0 means there has been no resume since the last pause, so a repeated
        // pause keeps the first pause time.
        if (store.getLastResumeTime() == 0) {
            Logger.warn("onPause called before onResume");
        } else {
            long time = System.currentTimeMillis();
            store.setPauseTime(time);
            store.setResumeTime(0);

            store.setLastPauseTime(time);
        }
    }

    public long getSessionDuration() {
        SessionStore store = SessionStore.getInstance();
        return store.getPauseTime() - store.getSessionStartTime();
    }

    public String getStoredSessionId() {
        final SessionStore store = SessionStore.getInstance();

        return store.getSessionId();
    }

    // A session expires only when it is not currently resumed within the continue window
    // and the last pause is at least that long ago.
    private boolean isSessionExpired() {
        final SessionStore store = SessionStore.getInstance();
        long lastResumedTimestamp = store.getResumeTime();
        long lastPausedTimestamp = store.getLastPauseTime();
        long currentTime = System.currentTimeMillis();

        long activeMillis = FridaySettings.getContinueSessionMillis();

        boolean expired = false;
        // With the default 30000 ms window: a pause at 100000 and a resume at 120000 leave a gap
        // of 20000, so the session extends; a resume at 140000 leaves 40000, so it expires. A last
        // pause time of 0, as startNewSession leaves it, makes the gap the whole current time, so
        // the session expires unless the resume branch applies.
        if (lastResumedTimestamp != 0 && currentTime - lastResumedTimestamp < activeMillis) {
            expired = false;
        } else if (currentTime - lastPausedTimestamp >= activeMillis) {
            expired = true;
        }

        return expired;
    }

    private String startNewSession() {
        // onSessionEnd runs before the new id is written, so the listener still reads the old
        // stored id; onSessionStart runs after it.
        if (listener != null) {
            listener.onSessionEnd();
        }
        String newSessionId = generateSessionId();
        SessionStore store = SessionStore.getInstance();
        store.setSessionId(newSessionId);
        store.setSessionStartTime(System.currentTimeMillis());
        store.setLastPauseTime(0);
        Logger.info("Start new session: " + newSessionId);
        setSessionId(newSessionId);
        if (listener != null) {
            listener.onSessionStart();
        }
        return newSessionId;
    }

    private String generateSessionId() {
        final String uid = FridaySettings.getUserId();
        final String deviceId = FridaySettings.getDeviceId();
        final long time = System.currentTimeMillis();
        if (deviceId == null) {
            Logger.warn("Appkey is null or empty, please check AndroidManifest.xml");
        }
        // String concatenation turns a null uid or deviceId into the text null in the hash input.
        return HashUtils.hash(uid + deviceId + time);
    }


    public interface SessionListener {
        void onSessionEnd();

        void onSessionStart();
    }
}
