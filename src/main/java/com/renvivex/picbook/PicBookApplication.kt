/*
 * Initializes the app's process-wide services and tracks foreground usage time. onCreate
 * configures BaseModuleConfig in every process, then stops unless this process's name resolves to
 * an installed package. Only that process sets up storage, networking, push, sharing, payment,
 * Bugly upgrades, Friday analytics, lifecycle callbacks and the EventBus subscription, and then
 * starts the usage timer. The lifecycle callbacks keep currentActivity on the latest resumed
 * BaseActivity, and the upgrade dialog, eye-care tip and debug dialog are shown on it. Session,
 * HTTP-error and logout events all lead to restartLogin, which posts a delayed message that the
 * main handler turns into a WelcomeActivity launch.
 */
package com.renvivex.picbook

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Process
import android.text.TextUtils
import android.text.format.DateUtils
import android.util.Log
import androidx.multidex.MultiDexApplication
import com.renvivex.core.FridayAgent
import com.renvivex.library.push.PushManager
import com.renvivex.mobile.net.NetManagerConfig
import com.renvivex.mobile.net.OkHttpNetManager
import com.renvivex.mobile.apm.manager.ApmManager
import com.renvivex.mobile.apm.trace.okhttp.ApmEventListener
import com.renvivex.mobile.imageloader.ImageConfig
import com.renvivex.mobile.pay.PayChannelFactory
import com.renvivex.mobile.pay.PayManager
import com.renvivex.mobile.pay.weixin.WXPayChannel
import com.renvivex.mobile.socialshare.SocialShareModule
import com.renvivex.mobile.util.ToastUtil
import com.renvivex.picbook.base.BaseActivity
import com.renvivex.picbook.base.BaseModuleConfig
import com.renvivex.picbook.base.UserSession
import com.renvivex.picbook.base.config.ConfigBusinessInfo
import com.renvivex.picbook.base.config.DebugConfig
import com.renvivex.picbook.base.friday.FridayEventHelper
import com.renvivex.picbook.base.friday.FridayInitListener
import com.renvivex.picbook.base.upgrade.UpgradeDialogFragment
import com.renvivex.picbook.base.event.HttpErrorEvent
import com.renvivex.picbook.base.event.LogoutEvent
import com.renvivex.picbook.base.event.SessionDiedEvent
import com.renvivex.picbook.base.event.TaskEvent
import com.renvivex.picbook.base.event.ToolBootEvent
import com.renvivex.picbook.base.net.IGetDataCallback
import com.renvivex.picbook.base.net.NetworkConstant
import com.renvivex.picbook.base.net.interceptor.AppInfoInterceptor
import com.renvivex.picbook.base.net.interceptor.LoggingInterceptor
import com.renvivex.picbook.base.net.interceptor.UserAgentInterceptor
import com.renvivex.picbook.base.util.PicBookStorage
import com.renvivex.picbook.tool.boot.dialog.ToolBootDialog
import com.renvivex.picbook.login.pad.RenvivexPadRemoteServiceListener
import com.renvivex.picbook.login.repository.LoginRepository
import com.renvivex.picbook.router.RouterActivity
import com.renvivex.picbook.compliance.ui.BearTipPopupWindow as BearTipPopup
import com.renvivex.picbook.welcome.ui.WelcomeActivity
import com.renvivex.student.handler.UserServiceHandler
import com.tencent.bugly.Bugly
import com.tencent.bugly.beta.Beta
import com.tencent.bugly.beta.UpgradeInfo
import com.tencent.bugly.beta.upgrade.UpgradeListener
import okhttp3.Interceptor
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 绘本应用
 */

class PicBookApplication : MultiDexApplication() {

    /**
     * Last resumed BaseActivity other than RouterActivity. It is cleared only when that same
     * activity is destroyed, so it can still point to a paused or stopped one. While it is null,
     * the dialogs and tips that need it are skipped.
     */
    private var currentActivity: BaseActivity? = null

    //用户使用应用的总时长
    private var durationTimer: CountDownTimer? = null
    /**
     * Seconds of foreground use since the app last went to the background. A background tick or
     * stopCountDown reports it as use_time in app_duration when it is above zero.
     */
    private var eyeCareUsageDuration = 0
    /**
     * Seconds passed to the eye-care tip. Unlike eyeCareInterval it is not cleared after a tip is
     * shown, so it keeps growing, e.g. 1200 at the first tip and 2400 at the second.
     */
    private var fridayUsageDuration = 0
    /**
     * Seconds since the last compliance trigger; reset to zero each time it reaches
     * COMPLIANCE_TIME_LINE.
     */
    private var eyeCareInterval = 0
    /**
     * Changed only through setInForeground. While it is false, each tick reports and clears the
     * counters instead of adding to them.
     */
    private var isInForeground = false

    /**
     * Reported to Friday through the FridayInitListener set in initFriday.
     */
    var mFridayInitialized: Boolean = false

    /**
     * Bound to the main looper so the WelcomeActivity launch runs on the main thread, even though
     * restartLogin is called from background EventBus threads.
     */
    private val mainHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(message: Message?) {
            // Only the re-login message is handled, and no launch is made when the tracked
            // activity is already WelcomeActivity.
            if (message != null && MSG_RE_LOGIN_DELAY_BASE == message.what) {
                if (currentActivity !is WelcomeActivity) {
                    WelcomeActivity.goToSelf(getInstance())
                }
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Set before the multi-process check, so these static fields are filled in every process,
        // including those that return early below.
        mAppLaunched = true
        sApplication = this
        // Runs before the early return, so module config exists in every process; initHttp later
        // reads isDebug and isDevBuild from it.
        BaseModuleConfig.getInstance().init(this, BuildConfig.DEBUG, false, "pro", "com.renvivex.picbook.pro", "1.1.0", "YOUR_WX_APP_ID")

        // A null name from getAppName means the process name is not an installed package name, and
        // setup ends here.
        if (isMultiProcess()) {//判断是否多进程，在多进程中不做第三方服务的初始化。
            return
        }
        PicBookStorage.getInstance().init(this)
        ToastUtil.setLayoutId(R.layout.base_toast_view)
        ImageConfig.getInstance().init(this, true);
        startRenvivexPadService()
        initApm()
        initHttp()
        initPush()
        initDebugSetting()
        initSocialShare()
        initPayment()
        initBuglyConfig()
        initFriday()
        registerLifecycleCallback()
        // Registers the @Subscribe methods below; onTerminate unregisters them.
        EventBus.getDefault().register(this)
        // Started last, after the callbacks that track currentActivity are registered, because
        // compliance tips need that activity.
        startCountDown()
    }

    override fun onTerminate() {
        super.onTerminate()
        // Drops any pending re-login message so WelcomeActivity is not opened after shutdown.
        mainHandler.removeMessages(MSG_RE_LOGIN_DELAY_BASE)
        stopCountDown()
        EventBus.getDefault().unregister(this)
    }

    private fun initApm() {
        ApmManager.getInstance().init(this, "YOUR_APM_APP_KEY", "1.1.0", BuildConfig.DEBUG)
    }

    private fun initHttp() {
        val interceptorList = ArrayList<Interceptor>()
        // Interceptors are added in this order: app info, logging, user agent.
        interceptorList.add(AppInfoInterceptor(this))
        interceptorList.add(LoggingInterceptor())
        interceptorList.add(UserAgentInterceptor())
        // Debug and dev-build flags come from BaseModuleConfig, so this depends on the init call
        // in onCreate. ApmEventListener.FACTORY relies on initApm, which onCreate calls just
        // before.
        val config = NetManagerConfig(interceptorList, BaseModuleConfig.isDebug(), BaseModuleConfig.isDevBuild(), NetworkConstant.envUrl, "https://passport.example/api/", "https://picbook-test.example/picbook/", null, ApmEventListener.FACTORY)
        OkHttpNetManager.init(this, config)
    }

    private fun initPush() {
        PushManager.init(this)
        PushManager.register()
    }

    private fun initPayment(){
        PayChannelFactory.register(WXPayChannel())
    }

    private fun initSocialShare() {
        with(SocialShareModule.getInstance()) {
            init("YOUR_WX_APP_ID", "YOUR_QQ_APP_ID", ShareImageLoader)
            // The same WeChat app id is given to both init and registerApp.
            registerApp(this@PicBookApplication, "YOUR_WX_APP_ID")
        }
    }

    private fun initDebugSetting() {
        PayManager.getInstance().context = this
    }

    private fun initFriday() {
        val appKey = getString(R.string.friday_app_key)
        FridayEventHelper.init(this, appKey)

        // 支持Friday初始化检测
        FridayEventHelper.setFridayInitListener(object : FridayInitListener {
            override fun isInitialized(): Boolean {
                return mFridayInitialized
            }
        })

        // Set only after FridayEventHelper.init returns, so the listener reports false to any
        // check made during init.
        mFridayInitialized = true
    }

    private fun initBuglyConfig() {
        // Stays null if the manifest has no BUGLY_APP_ID meta-data, and then Bugly is not set up
        // at all; a blank value has the same effect.
        var bugglyAppId: String? = null
        try {
            val appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            if (appInfo.metaData != null) {
                bugglyAppId = appInfo.metaData.getString("BUGLY_APP_ID")
            }
        } catch (e: PackageManager.NameNotFoundException) {
            // An unknown package name is logged and aborts Bugly setup.
            Log.e(TAG, "application", e)
            return
        }

        if (bugglyAppId.isNullOrBlank()) {
            return
        }
        Beta.autoInit = true
        // Disables Bugly's automatic upgrade check at startup; initDelay below is 1000 ms.
        Beta.autoCheckUpgrade = false
        Beta.initDelay = 1000L
        Beta.largeIconId = R.mipmap.ic_launcher
        Beta.smallIconId = R.mipmap.ic_notification_small
        Beta.defaultBannerId = R.mipmap.ic_launcher
        // Upgrade packages are stored in the public Downloads directory.
        Beta.storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)

        Beta.upgradeListener = object : UpgradeListener {
            // A non-null info opens the upgrade dialog on the tracked activity (none while no
            // activity is tracked); a null one on a silent check only toasts "already latest".
            override fun onUpgrade(code: Int, info: UpgradeInfo?, isSilent: Boolean, isAppForeground: Boolean) {
                if (info != null) {
                    Log.e(TAG, "received bugly upgrade ...")
                    currentActivity?.let {
                        UpgradeDialogFragment.Builder(it).setBuglyUpdate(info).show()
                    }
                } else {
                    if (isSilent) {
                        ToastUtil.showToast(this@PicBookApplication, R.string.upgrade_already_latest_version)
                    }
                    Log.e(TAG, "no bugly upgrade")
                }
            }
        }
        // Called last so the Beta settings and listener above are already in place.
        Bugly.init(this, bugglyAppId, BuildConfig.DEBUG)

    }

    private fun registerLifecycleCallback() {
        // ActivityTracker is registered before the callback below, so its callback runs first for
        // each lifecycle event.
        registerActivityLifecycleCallbacks(ActivityTracker())

        registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityPaused(activity: Activity?) {
                FridayAgent.onPause(activity)
            }

            override fun onActivityStarted(activity: Activity?) {

            }

            override fun onActivityDestroyed(activity: Activity?) {
                // The reference is cleared only for the tracked activity; destroying any other
                // activity leaves it in place.
                if (activity != null && activity == currentActivity) {
                    currentActivity = null
                }
            }

            override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {

            }

            override fun onActivityStopped(activity: Activity?) {

            }

            override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {

            }

            override fun onActivityResumed(activity: Activity?) {
                FridayAgent.onResume(activity)
                // While RouterActivity is resumed, currentActivity stays on the previous
                // BaseActivity. Activities that don't extend BaseActivity are ignored in the same
                // way.
                if (activity is BaseActivity && activity !is RouterActivity) {
                    currentActivity = activity
                }
            }
        })
    }

    /**
     * By default tickStep equals the tick period, so the counters track real seconds. Each 3000 ms
     * tick adds 3, and 400 foreground ticks reach the 1200-second compliance line after 20
     * minutes.
     */
    private fun startCountDown() {
        // 每次滴答累加的使用时长（秒）
        var tickStep = tickIntervalSeconds

        // Convenience mode ticks every second but adds 60 per tick, so the 1200 line is hit after
        // 20 ticks. The interval fields live in the companion, so the faster period also applies
        // to later calls.
        if (DebugConfig.getInstance().isConvenience) {
            tickIntervalSeconds = 1
            tickIntervalMillis = (tickIntervalSeconds * 1000).toLong()
            tickStep = tickIntervalSeconds * 60
        }

        // Cancels any earlier timer so that two never run at once.
        durationTimer?.cancel()

        // With Long.MAX_VALUE as the duration the countdown effectively never finishes, so onTick
        // works as a repeating timer and onFinish stays empty.
        durationTimer = object : CountDownTimer(Long.MAX_VALUE, tickIntervalMillis) {
            override fun onTick(millisUntilFinished: Long) {
                if (isInForeground) {
                    // All three counters grow by the same step; checkCompliance may then reset
                    // eyeCareInterval and fridayUsageDuration.
                    eyeCareUsageDuration = eyeCareUsageDuration.plus(tickStep)
                    fridayUsageDuration = fridayUsageDuration.plus(tickStep)
                    eyeCareInterval = eyeCareInterval.plus(tickStep)
                    checkCompliance()
                } else {
                    // 应用切到后台，如果此时用时大于0，则累计到Friday的use_time进行统计
                    if (eyeCareUsageDuration > 0) {
                        val prop = arrayOf("use_time", eyeCareUsageDuration.toString())

                        FridayEventHelper.onEventWithProp("app_duration", prop)
                    }
                    // Because the counters are cleared on every background tick, only the first
                    // such tick after foreground use reports anything. For example, ten foreground
                    // 3-second ticks produce a single use_time of 30.
                    eyeCareUsageDuration = 0
                    fridayUsageDuration = 0
                    eyeCareInterval = 0
                }
            }

            override fun onFinish() {

            }
        }
        durationTimer!!.start()
    }

    private fun stopCountDown() {
        // 应用退出上报
        if (eyeCareUsageDuration > 0) {
            // Sends any unreported foreground time on exit, in the same app_duration format as the
            // background tick.
            val prop = arrayOf("use_time", eyeCareUsageDuration.toString())
            FridayEventHelper.onEventWithProp("app_duration", prop)
        }
        durationTimer?.cancel()
        durationTimer = null
    }

    private fun isAppOnForeground(): Boolean {
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningAppProcesses = activityManager.runningAppProcesses

        runningAppProcesses?.let {
            for (appProcess in runningAppProcesses) {
                if (appProcess.processName == packageName && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true
                }
            }
        }

        return false
    }

    /**
     * The only writer of isInForeground, which decides whether ticks count usage or report and
     * reset it.
     */
    fun setInForeground(inForeground: Boolean) {
        isInForeground = inForeground
    }

    /**
     * 判断是否在多进程中
     */
    private fun isMultiProcess(): Boolean {
        // Looks up this process by pid; a null or empty name is treated as a secondary process.
        val appName = getAppName(Process.myPid())
        return TextUtils.isEmpty(appName)
    }

    private fun getAppName(pID: Int): String? {
        var processName: String? = null
        val am = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val processes = am.runningAppProcesses

        val iterator = processes.iterator()
        val pm = this.packageManager
        while (iterator.hasNext()) {
            val info = iterator.next()
            try {
                if (info.pid == pID) {
                    // getApplicationInfo serves only as a check. A process name that is not an
                    // installed package name throws, is logged and leaves processName null, while
                    // a process named after the package passes.
                    pm.getApplicationInfo(info.processName, PackageManager.GET_META_DATA)
                    processName = info.processName
                    // Stops at the matching pid; entries with other pids are skipped.
                    break
                }
            } catch (e: Exception) {
                Log.d(TAG, "application", e)
            }

        }
        return processName
    }

    private fun restartLogin() {
        // Stops the session, then replaces any pending re-login message with one due in 500 ms.
        // Several triggers inside that window therefore lead to a single WelcomeActivity launch.
        UserSession.getInstance().stop()
        mainHandler.removeMessages(MSG_RE_LOGIN_DELAY_BASE)
        mainHandler.sendEmptyMessageDelayed(MSG_RE_LOGIN_DELAY_BASE, MSG_RE_LOGIN_DELAY.toLong())
    }

    // 连接pad服务.
    private fun startRenvivexPadService() {
        // Records whether the pad service is installed; only when it is does the code attach a
        // listener and connect using this package name.
        UserSession.getInstance().mIsInRenvivexPad = muserServiceHandler.isServiceInstalled(this)
        if (UserSession.getInstance().mIsInRenvivexPad) {
            muserServiceHandler.setListener(RenvivexPadRemoteServiceListener(muserServiceHandler))
            muserServiceHandler.connect(packageName)
            Log.d(TAG, "In renvivex Pad.")
        } else {
            Log.d(TAG, "Not in renvivex Pad.")
        }
    }

    /**
     * Created lazily, on first access in startRenvivexPadService.
     */
    private val muserServiceHandler by lazy {
        UserServiceHandler(this)
    }

    private fun checkCompliance() {
        // Fires once eyeCareInterval reaches 1200 seconds, and the interval resets either way.
        // fridayUsageDuration is cleared only when no tip is shown, either because eye care is off
        // or because the session is not alive.
        if (eyeCareInterval >= COMPLIANCE_TIME_LINE) {
            if (ConfigBusinessInfo.getInstance().getEyeCareStatus() && UserSession.getInstance().isSessionAlive()) {
                popBearTipWindow()
            } else {
                fridayUsageDuration = 0
            }

            eyeCareInterval = 0
        }
    }

    private fun popBearTipWindow() {
        val tipPopWindow = BearTipPopup(this)
        // Skipped when no activity is tracked. The tip anchors on the decor view and gets usage in
        // milliseconds, e.g. 1200 s becomes 1,200,000 ms.
        currentActivity?.let { tipPopWindow.showLocation(currentActivity!!.window.decorView, fridayUsageDuration * DateUtils.SECOND_IN_MILLIS) }
    }

    fun isMyCurrentActivity(objectClass: Class<*>): Boolean {
        // Matches the exact class only: a subclass does not match, and a null currentActivity
        // gives false.
        return currentActivity?.javaClass == objectClass
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onSessionDiedEvent(sessionDiedEvent: SessionDiedEvent) {
        // Runs on a background EventBus thread; restartLogin hands navigation over to the main
        // handler.
        restartLogin()
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onHttpErrorEvent(errorEvent: HttpErrorEvent) {
        // Only error code 1001 restarts login; other HTTP errors are ignored here.
        if (errorEvent.errorCode == 1001) {
            restartLogin()
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun onLogout(logoutEvent: LogoutEvent) {
        // Login restarts whether the logout request succeeds or fails.
        LoginRepository().logout(object : IGetDataCallback<Void> {
            override fun onSuccess(result: Void?) {
                restartLogin()
            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                restartLogin()
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onToolBootEvent(bootEvent: ToolBootEvent) {
        // Runs on the main thread because it shows a dialog. Nothing happens for other boot types
        // or when no activity is tracked.
        if (bootEvent.type == ToolBootEvent.BOOT_TYPE_DEBUG_MENU) {
            currentActivity?.let {
                ToolBootDialog(currentActivity!!).show()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHandleTaskEvent(taskEvent: TaskEvent) {
        // Restarts the eye-care cycle: the next tip comes a full 1200 seconds later and shows
        // usage counted from this point.
        if (taskEvent.type == TaskEvent.UPDATE_EYE_CARE) {
            eyeCareInterval = 0
            fridayUsageDuration = 0
        }
    }

    companion object {
        private val TAG = "application"
        /**
         * What-code of the delayed re-login message; MSG_RE_LOGIN_DELAY below is its delay in ms.
         */
        private val MSG_RE_LOGIN_DELAY_BASE = 1000
        private val MSG_RE_LOGIN_DELAY = 500
        /**
         * 20 × 60 = 1200 seconds, compared with eyeCareInterval.
         */
        private val COMPLIANCE_TIME_LINE = 20 * 60
        /**
         * Set in onCreate; getInstance fails with a null-pointer exception if called before then.
         */
        private var sApplication: PicBookApplication? = null

        /**
         * Set to true at the start of onCreate in every process.
         */
        var mAppLaunched = false
        // 滴答器默认周期为3秒
        private var tickIntervalSeconds = 3
        /**
         * 3 × 1000 = 3000 ms by default; startCountDown may lower these two fields to 1 s and 1000
         * ms.
         */
        private var tickIntervalMillis = (tickIntervalSeconds * 1000).toLong()

        fun getInstance(): PicBookApplication {
            return sApplication!!
        }
    }
}
