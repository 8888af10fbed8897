package com.huawei.android.hms.agent;

import android.app.Activity;
import android.app.Application;

import com.huawei.android.hms.agent.push.handler.GetTokenHandler;

/**
 * Stand-in for HMSAgent (com.huawei.android.hms.agent, Huawei's agent code, not served by Maven
 * Central). HMS Core is not on this device, so a token request after init answers
 * HMS_NOT_AVAILABLE and no token ever reaches the PushReceiver; before init it answers NO_INIT.
 */
public final class HMSAgent {

    public static final int SUCCESS = 0;
    public static final int NO_INIT = -1000;
    public static final int HMS_NOT_AVAILABLE = -1001;

    private static Application sApplication;

    private HMSAgent() {
    }

    public static boolean init(Application application, Activity activity) {
        sApplication = application;
        return application != null;
    }

    public static final class Push {

        private Push() {
        }

        public static void getToken(GetTokenHandler handler) {
            handler.onResult(sApplication == null ? NO_INIT : HMS_NOT_AVAILABLE);
        }
    }
}
