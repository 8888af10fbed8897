package com.renvivex.picbook

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Counts the started activities and tells the application whether it is in the foreground, which drives the
 * usage timer (eye care and app duration).
 */
class ActivityTracker : Application.ActivityLifecycleCallbacks {
    private var startedCount = 0

    override fun onActivityStarted(activity: Activity) {
        startedCount++
        PicBookApplication.getInstance().setInForeground(startedCount > 0)
    }

    override fun onActivityStopped(activity: Activity) {
        if (startedCount > 0) startedCount--
        PicBookApplication.getInstance().setInForeground(startedCount > 0)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
