/*
 * Holds module-wide settings in static fields that the host app fills through init, which then
 * logs them. The static predicates work out the build kind from debug and flavor alone.
 * getInstance lazily creates one shared object whose only instance state is the Context handed to
 * init. Until init runs, flavor is the empty string, so isDevBuild reports true.
 */
package com.renvivex.picbook.base;

import android.content.Context;
import android.util.Log;

public class BaseModuleConfig {

    private static final String TAG = "BaseModuleConfig";

    public static boolean inner;
    public static boolean debug;
    /**
     * Must stay non-null, because isDevBuild calls equalsIgnoreCase on it; init stores whatever
     * value it is given.
     */
    public static String flavor = "";

    public static String applicationId = "";

    public static String versionName = "";

    public static String wxAppId = "";

    private volatile Context context;
    /**
     * Set lazily by getInstance, and public, so code can also read it directly, where it stays
     * null until the first getInstance call.
     */
    public static BaseModuleConfig instance;

    public static BaseModuleConfig getInstance() {
        if (instance == null) {
            instance = new BaseModuleConfig();
        }
        return instance;
    }

    public void init(Context context, boolean inner, boolean debug, String flavor, String applicationId,
                     String versionName, String wxAppId) {
        this.context = context;
        // The fields written here are static, so each init call replaces the values seen through
        // every static getter, not only this instance's.
        this.inner = inner;
        this.debug = debug;
        this.flavor = flavor;
        this.applicationId = applicationId;
        this.versionName = versionName;
        this.wxAppId = wxAppId;
        logConfig();
    }

    public Context getContext() {
        return context;
    }

    /**
     * Returns the same Context that init stored, without calling Context.getApplicationContext on
     * it.
     */
    public Context getApplicationContext() {
        return context;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static boolean isReleaseBuild() {
        return !isDevBuild();
    }

    /**
     * A build counts as dev when debug is on or the flavor is not "pro", compared without case.
     * For example, debug false with flavor "Pro" gives false, so the build is a release build,
     * while debug false with flavor "" gives true.
     */
    public static boolean isDevBuild() {
        return debug || !flavor.equalsIgnoreCase("pro");
    }

    public static boolean isInternalBuild() {
        return isDevBuild();
    }

    private void logConfig() {
        Log.d(TAG, "---------- Base Module Config ----------");
        Log.d(TAG, "INNER = " + inner);
        Log.d(TAG, "DEBUG = " + debug);
        Log.d(TAG, "FLAVOR = " + flavor);
        Log.d(TAG, "APPLICATION_ID = " + applicationId);
        Log.d(TAG, "VERSION_NAME = " + versionName);
        Log.d(TAG, "WX_APP_ID = " + wxAppId);
    }
}
