/*
 * Static entry point that apps call from their activities to collect usage events and errors. The
 * first onResume, onPause or onSave lazily gets the EventManager and SessionManager singletons
 * and, unless disabled beforehand, installs a CrashHandler as the default uncaught-exception
 * handler. sendEvents, onEvent and onError do not initialize and refuse to work until that has
 * happened. onResume copies the stored session id and start time into the EventManager and
 * triggers a send when a new session starts and the network is up, while onPause and onSave flush
 * memory to disk. Most public methods wrap their work in try/catch and log failures rather than
 * throwing.
 */
package com.evrebex.myou.analyze;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evrebex.util.ExceptionUtils;
import com.evrebex.util.LogUtil;
import com.evrebex.util.NetworkUtil;
import com.evrebex.myou.PrefsUtil;

import java.util.HashMap;

public class MengYouAnalyzeAgent {
    private static final String FILE = "FILE";
    private static SessionManager sSessionManager;

    private static EventManager sEventManager;
    /**
     * Only onResume, onPause, onSave and sendEvents check this flag. The onEvent and onError paths
     * test sEventManager for null instead.
     */
    private static boolean sInitialized = false;
    // 是否捕获异常
    private static boolean sCaughtException = true;

    /**
     * 必须在第一次调用或使用onPause前被调用
     */
    private static void init(Context context) {
        // Passing the application context keeps the long-lived singleton from referencing the
        // Activity that was passed in.
        sEventManager = EventManager.getInstance(context.getApplicationContext());
        sSessionManager = SessionManager.getInstance();
        // The flag is read only here, so setCatchUncaughtException has an effect only when called
        // before the first init. The new handler replaces whatever default handler was set before.
        if (sCaughtException) {
            Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance(context));
        }
        sInitialized = true;

    }

    /**
     * 在Activity#onResume()中调用
     */
    public static void onResume(Context context) {
        try {
            if (context == null) {
                LogUtil.e("unexpected null context in onResume");
                return;
            }

            if (!sInitialized) {
                init(context);
            }

            // onAppStart reports whether a new session begins. The preferences are read after it,
            // so any session values it writes are the ones passed on.
            boolean startNewSession = sSessionManager.onAppStart(context);
            SharedPreferences prefs = PrefsUtil.getGeneralPreference(context);
            String sessionId = prefs.getString("session_id", null);
            // When no start time is stored, the default -1 is formatted as a time just before the
            // epoch. The pair is pushed only when a session id exists, so until then onEvent keeps
            // dropping events.
            Long sessionStartTime = prefs.getLong("session_start_time", -1);
            if (!TextUtils.isEmpty(sessionId)) {
                sEventManager.setSessionId(sessionId);
                sEventManager.setSessionStartTime(sessionStartTime);
            }

            // Sending happens only at the start of a new session with a network available;
            // otherwise events stay cached for sendEvents or a later session.
            if (startNewSession) {
                if (NetworkUtil.isNetworkAvailable(context)) {
                    sEventManager.sendEventsToServer(context);
                }
            }
        } catch (Exception e) {
            LogUtil.e("调用onResume 接口出错");
            LogUtil.e(ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * 提供给用户手动写的将本地缓存数据发送到服务器的接口
     */
    public static void sendEvents(Context context) {
        try {
            if (context == null) {
                LogUtil.e("unexpected null context in sendEvents");
                return;
            }

            // Unlike onResume, this does not initialize, so without a prior onResume, onPause or
            // onSave it only logs and returns.
            if (!sInitialized) {
            	LogUtil.e("You must call onResume first");
            	return;
            }
            // 检测网络状况
            if (NetworkUtil.isNetworkAvailable(context)) {
                sEventManager.sendEventsToServer(context);
            }
        } catch (Exception e) {
            LogUtil.e("调用sendEvents 接口出错");
            LogUtil.e(ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * 在Activity#onPause()中调用，将内存中的事件异步保存到本地缓存
     */
    public static void onPause(Context context) {
        try {
            if (context == null) {
                LogUtil.e("unexpected null context in onPause");
                return;
            }
            if (!sInitialized) {
                init(context);
            }

            // The session pause is recorded first, then the memory flush is posted to the worker
            // thread, so the flush may still be pending when onPause returns.
            sSessionManager.onAppPause(context);
            sEventManager.saveEventsToDisk();
        } catch (Exception e) {
            LogUtil.e("调用onPause 接口出错");
            LogUtil.e(ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * 同步缓存所有内存中的数据
     */
    public static void onSave(Context context) {
        try {
            if (context == null) {
                LogUtil.e("unexpected null context in onPause");
                return;
            }
            if (!sInitialized) {
                init(context);
            }

            // Unlike onPause, the flush completes on the calling thread, and no session state
            // changes.
            sEventManager.syncSaveEntriesToDisk();
        } catch (Exception e) {
            LogUtil.e("调用onSave 接口出错");
            LogUtil.e(ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * 记录错误信息并保存到本地缓存
     */
    public static void onError(String error) {
        try {
            // Rejects empty text first and then an uninitialized event manager, logging which case
            // applied.
            if (TextUtils.isEmpty(error) || sEventManager == null) {
                if (TextUtils.isEmpty(error)) {
                    LogUtil.e("Exception message is null");
                } else if (sEventManager == null) {
                    LogUtil.e("错误统计失败,是否已经调用MengYouAnalyzeAgent.onResume?");
                }
                return;
            }
            // The error is stored even when no session id has been set.
            sEventManager.onError(error);
            // 保存到本地缓存文件
            sEventManager.saveEventsToDisk();
        } catch (Exception e) {
            LogUtil.e("调用onError 接口出错");
            LogUtil.e(ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * 调用该接口强制杀掉进程之前,将内存数据存入本地磁盘文件当中
     */
    public static void onKillProcess(Context context) {
        LogUtil.i("已强制杀掉进程");
        try {
            if (context == null) {
                LogUtil.e("unexpected null context in onKillProcess");
                return;
            }
            //存储事件到本地文件
            onSave(context);
            // onSave above initializes when needed, so these null checks matter only if that
            // initialization failed and was logged. Events are saved synchronously before the
            // session pause.
            if (sSessionManager != null) {
                sSessionManager.onAppPause(context);
            }

            if (sEventManager != null) {
                sEventManager.release();
            }
        } catch (Exception e) {
            LogUtil.e("调用onKillProcess 接口出错");
            LogUtil.e(ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * 当前用户只点击了某个按钮，没有其他参数
     * 
     * @param eventId
     *            用户点击的按钮名称的ID
     */
    public static void onEvent(String eventId) {
        try {
            if (TextUtils.isEmpty(eventId)) {
                LogUtil.e("eventId is empty");
                return;
            }
            if (sEventManager == null) {
                LogUtil.e("did you call MengYouAnalyzeAgent.onResume?");
                return;
            }
            // Passing null parameters records the event with no values.
            sEventManager.onEvent(eventId, null);
        } catch (Exception e) {
            LogUtil.e("调用onEvent 接口出错");
            LogUtil.e(ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * 当前用户不但点击了某个按钮，还有一些参数
     * 
     * @param eventId
     *            用户点击的按钮名称ID
     * @param value
     *            用户点击时，数值。
     */
    public static void onEvent(String eventId, String value) {
        try {
            if (TextUtils.isEmpty(eventId)) {
                LogUtil.e("eventId is empty");
                return;
            }
            if (sEventManager == null) {
                LogUtil.e("did you call MengYouAnalyzeAgent.onResume?");
                return;
            }

            if (!TextUtils.isEmpty(value)) {
                HashMap<String, String> params = new HashMap<String, String>();
                // The value is stored under the event id itself as its only parameter, so
                // onEvent("buy", "3") records {buy=3}. An empty value records the event with no
                // parameters.
                params.put(eventId, value);
                sEventManager.onEvent(eventId, params);
            } else {
                sEventManager.onEvent(eventId, null);
            }
        } catch (Exception e) {
            LogUtil.e("调用onEvent 接口出错");
            LogUtil.e(ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * 当前用户不但点击了某个按钮，还有一些参数
     * 
     * @param eventId
     *            用户点击的按钮名称ID
     * @param valueMap
     *            参数
     */
    public static void onEvent(String eventId, HashMap<String, String> valueMap) {
        try {
            if (TextUtils.isEmpty(eventId)) {
                LogUtil.e("eventId is empty");
                return;
            }
            if (sEventManager == null) {
                LogUtil.e("did you call MengYouAnalyzeAgent.onResume?");
                return;
            }
            // The map is passed on as given, and null is passed through as well.
            sEventManager.onEvent(eventId, valueMap);
        } catch (Exception e) {
            LogUtil.e("调用onEvent 接口出错");
            LogUtil.e(ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * 是否捕获异常，默认是捕获异常.
     * 
     * @param enabled
     *            Set <code>true</code> to enable exception to capture, set <code>false</code> to
     *            disable.
     */
    public static void setCatchUncaughtException(boolean enabled) {
        try {
            // The flag is read once, in init, so setting it after the first onResume, onPause or
            // onSave changes nothing.
            sCaughtException = enabled;
        } catch (Exception e) {
            LogUtil.e("调用setCatchUncaughtException 接口出错");
            LogUtil.e(ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * 设置自定义OSVersion.
     * 
     * @param osVersion
     *            String 类型的系统版本
     */
    public static void setCustomOSVersion(String osVersion) {
        // Empty values are rejected before PostDataHelper is called, so a previously set OS
        // version stays in place.
        if (TextUtils.isEmpty(osVersion)) {
            LogUtil.e("osVersion is empty");
            return;
        }
        try {
            PostDataHelper.setOSVersion(osVersion);
        } catch (Exception e) {
            LogUtil.e("error happened in setCVTouchOSVersion");
        }
    }

    /**
     * 设置自定义DeviceModel. 
     * 
     * @param deviceModel
     *            String 类型的设备型号
     */
    public static void setCustomDeviceModel(String deviceModel) {
        // An empty model is logged and ignored without reaching PostDataHelper.
        if (TextUtils.isEmpty(deviceModel)) {
            LogUtil.e("deviceModel is empty");
            return;
        }
        try {
            PostDataHelper.setDeviceModel(deviceModel);
        } catch (Exception e) {
            LogUtil.e("error happened in setCVTouchDeviceModel");
        }
    }

    /**
     * 添加自定义统计参数
     * 
     * @param key
     *            参数名
     * @param value
     *            参数值
     */
    public static void addHeadParam(String key, String value) {
        // Both key and value must be non-empty; otherwise the pair is logged and discarded.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            LogUtil.e("param is empty,key=" + key + ", value=" + value);
            return;
        }
        try {
            PostDataHelper.setCustomHeadParam(key, value);
        } catch (Exception e) {
            LogUtil.e("error happened in addHeadParam");
        }
    }
}
