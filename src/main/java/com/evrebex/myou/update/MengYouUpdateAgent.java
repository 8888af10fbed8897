/*
 * Checks a web service for a newer build of the host app and hands any update found to a bound
 * download service. Each public update entry point stores an upgrade mode in preferences and runs
 * doUpdate. doUpdate checks connectivity, builds a query URL in getUrl and sends it with
 * UpdateInfoRequest. response then combines the server reply, the stored mode and the update's
 * flags into a download type for the service. Until the service is bound, one pending download
 * waits in cacheRequest and is replayed on connection. Service events return through
 * DownLoadListener to the caller's MengYouDownloadListener, while check results reach the
 * MengYouUpdateListener as integer status codes.
 */
package com.evrebex.myou.update;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.evrebex.util.ApkUtil;
import com.evrebex.util.DeviceInfoUtil;
import com.evrebex.util.ExceptionUtils;
import com.evrebex.util.LogUtil;
import com.evrebex.util.FileMd5Verifier;
import com.evrebex.util.NetworkUtil;
import com.evrebex.util.ToastUtil;
import com.evrebex.util.PolicyUtil;
import com.evrebex.myou.IDownloadInterface;
import com.evrebex.myou.IDownloadListener;
import com.evrebex.myou.MengYouConfig;
import com.evrebex.myou.update.model.MengYouError;
import com.evrebex.myou.update.model.MengYouVersion;
import com.evrebex.myou.update.model.Update;
import com.evrebex.myou.update.net.UpdateInfoRequest;
import com.evrebex.myou.util.ActivityUtil;
import com.evrebex.myou.util.NotificationChannelHelper;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class MengYouUpdateAgent {
    private static final String TAG = "MengYouUpdateAgent";
    private static final String KEY_APP_KEY = "appKey";
    private static final String KEY_PACKAGE_NAME = "packageName";
    private static final String KEY_VERSION_CODE = "versionCode";
    private static final String KEY_DEVICE_MAC = "deviceMac";
    private static final String KEY_DEVICE_ID = "deviceId";
    private static final String KEY_PLATFORM = "platform";
    private static final String KEY_POLICY_ID = "policyId";
    private static final String KEY_SDKVERSION_ID = "sdkVersion";

    /**
     * Extra query parameters that getUrl appends after the built-in ones; static, so every agent
     * instance shares them, and addUpdateParam keeps one entry per key.
     */
    private static final List<BasicNameValuePair> mUpdateParamList = new LinkedList<BasicNameValuePair>();
    private Application application;
    /**
     * Static and true by default, so until setUpdateOnlyWifi(false) is called, a check on a
     * non-wifi connection stops with onUpdateError(2).
     */
    private static boolean mIsUpdateOnlyWifi = true;
    private MengYouUpdateListener sdkMengYouUpdateListener;
    private MengYouDownloadListener sdkDownloadListener;
    /**
     * Binder stub registered with the service on every connection; it relays service events to
     * sdkDownloadListener.
     */
    private DownLoadListener downLoadListener = new DownLoadListener();

    /**
     * Null until onServiceConnected runs and null again after a disconnect; callers test it to
     * choose between calling the service and caching the request.
     */
    private IDownloadInterface downloadInterface;

    /**
     * Pending download held while the service is unbound; type is one of the DownLoadService
     * download constants.
     */
    private static final class CacheRequest {
        int type;
        Update update;

        public CacheRequest(int type, Update update) {
            this.type = type;
            this.update = update;
        }
    }

    /**
     * Only one request is kept, so a later startDownload or response before connection overwrites
     * an earlier one.
     */
    private CacheRequest cacheRequest;

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 初始化更新SDK并绑定下载服务
     *
     * @param application context上下文
     * @param isDebug     控制SDK输出log
     */
    public MengYouUpdateAgent(Application application, boolean isDebug) {
        // Steps run in order: notification channel setup, the log switch, then binding, which also
        // starts the service because of BIND_AUTO_CREATE.
        this.application = application;
        initNotificationChannel(application);
        setLog(isDebug);
        bindService();
    }

    /**
     * Static, so it can be set before any agent exists; it writes to preferences without a
     * context.
     */
    public static final void setAndroidNDownloadPath(@NonNull String path){
        PreferenceUtil.setAndroidNDownloadPath(path);
    }

    private void initNotificationChannel(Application application) {
        NotificationChannelHelper.initNotificationChannel(application);
    }

    private void bindService() {
        Intent intent = new Intent(application, DownLoadService.class);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                // asInterface returns the local object or a proxy, so the calls below work whether
                // or not the service runs in this process.
                downloadInterface = IDownloadInterface.Stub.asInterface(iBinder);
                try {
                    // The listener is registered before the cached request is replayed, so events
                    // from that download reach the caller's listener.
                    downloadInterface.registerListener(downLoadListener);
                    if (cacheRequest != null) {
                        downloadInterface.doDownload(cacheRequest.type, cacheRequest.update);
                        // Cleared only after doDownload returns, so a reconnection does not start
                        // the same download again; if the call throws, the request stays cached.
                        cacheRequest = null;
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                try {
                    downloadInterface.unRegisterListener(downLoadListener);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // Once this is null, later downloads rebind and cache instead of calling the old
                // proxy.
                downloadInterface = null;
            }
        };
        application.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Normal-mode check with every value taken from the defaults.
     */
    public synchronized void update() {
        update(null, null, null);
    }

    /**
     * 应用自动更新mod为正常模式时使用该接口，提供自定义应用更新时需要的参数：appKey、packageName、versionCode
     * 三个参数都为null时使用默认值
     *
     * @param appKey      默认是MengYouConfig中的appKey
     * @param packageName 默认是application context对应的包名
     * @param versionCode 默认是application context对应的版本号
     */
    public synchronized void update(String appKey, String packageName, String versionCode) {
        // The mode is stored before the check because response reads it back from preferences to
        // pick the download type.
        PreferenceUtil.setUpgradeType(application, PreferenceUtil.UpgradeType.Normal);
        doUpdate(appKey, packageName, versionCode);
    }

    /**
     * 执行自动更新的方法
     *
     * @param appKey      默认是MengYouConfig中的appKey
     * @param packageName 默认是application context对应的包名
     * @param versionCode 默认是application context对应的版本号
     */
    public synchronized void doUpdate(String appKey, String packageName, String versionCode) {
        LogUtil.d("start to update");
        if (application == null) {
            LogUtil.e("context is null");
            return;
        }
        try {
            // With no connection at all, the method reports error code 4 and sends no request; the
            // listener is optional.
            if (!NetworkUtil.isNetworkConnected(application)) {
                if (sdkMengYouUpdateListener != null) {
                    sdkMengYouUpdateListener.onUpdateError(4);
                }
                return;
            }
            // Wifi-only mode rejects any other network with code 2; with the flag set to false,
            // any connection passes.
            if (!NetworkUtil.isWifiConnected(application) && mIsUpdateOnlyWifi) {
                LogUtil.e("Wifi is not connected");
                if (sdkMengYouUpdateListener != null) {
                    sdkMengYouUpdateListener.onUpdateError(2);
                }
                Log.d(TAG, "not wifi");
                return;
            }
            // Defaults are used only when all three values are null. A mix such as (key, null,
            // null) takes the explicit path, where the nulls count as empty and the check stops
            // with only a log entry.
            if (appKey == null && packageName == null && versionCode == null) {
                doCheckUpdate();
            } else {
                doCheckUpdate(appKey, packageName, versionCode);
            }
            Log.d(TAG, "wifi");
        } catch (Exception e) {
            LogUtil.e("\u8c03\u7528update \u63a5\u53e3\u51fa\u9519");
            LogUtil.e(ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * 应用自动更新mod为强制更新模式时使用该接口
     */
    public void forceUpdate() {
        forceUpdate(null, null, null);
    }

    /**
     * 应用自动更新mod为强制更新模式时使用该接口，提供自定义应用更新时需要的参数：appKey、packageName、versionCode
     * 三个参数都为null时使用默认值
     *
     * @param appKey      默认是MengYouConfig中的appKey
     * @param packageName 默认是application context对应的包名
     * @param versionCode 默认是application context对应的版本号
     */
    public void forceUpdate(String appKey, String packageName, String versionCode) {
        // A stored ForceUpgrade makes response use DOWNLOAD_INSTALL for any update found, whatever
        // flags the server sets.
        PreferenceUtil.setUpgradeType(application, PreferenceUtil.UpgradeType.ForceUpgrade);
        doUpdate(appKey, packageName, versionCode);
    }

    /**
     * 应用自动更新mod为静默更新模式时使用该接口
     */
    public void silentUpdate() {
        silentUpdate(null, null, null);
    }

    /**
     * 应用自动更新mod为静默更新模式时使用该接口，提供自定义应用更新时需要的参数：appKey、packageName、versionCode
     * 三个参数都为null时使用默认值
     *
     * @param appKey      默认是MengYouConfig中的appKey
     * @param packageName 默认是application context对应的包名
     * @param versionCode 默认是application context对应的版本号
     */
    public void silentUpdate(String appKey, String packageName, String versionCode) {
        // A stored SilenceDownload gives DOWNLOAD_DIALOG_INSTALL unless the update is forced by
        // the server, which takes priority.
        PreferenceUtil.setUpgradeType(application, PreferenceUtil.UpgradeType.SilenceDownload);
        doUpdate(appKey, packageName, versionCode);
    }

    /**
     * 设置更新信息的回调
     *
     * @param sdkMengYouUpdateListener 该方法可以接收更新信息的回调
     */
    public void setUpdateListener(MengYouUpdateListener sdkMengYouUpdateListener) {
        // A null listener is rejected, so this method cannot clear an existing listener.
        if (sdkMengYouUpdateListener == null) {
            LogUtil.e("MengYouUpdateListener is null");
            return;
        }
        this.sdkMengYouUpdateListener = sdkMengYouUpdateListener;
    }

    /**
     * 调用该方法用来设置向服务器发送的参数
     *
     * @param key   key不能为空
     * @param value value不能为空
     */
    public void addUpdateParam(String key, String value) {
        if (key == null || value == null) {
            LogUtil.e("updateParams is null");
            return;
        }
        try {
            // Removing first keeps each key once: adding ("k", "a") and then ("k", "b") leaves
            // only the second pair.
            removeUpdateParam(key);
            mUpdateParamList.add(new BasicNameValuePair(key, value));
        } catch (Exception e) {
            LogUtil.e("\u8c03\u7528addUpdateParam \u63a5\u53e3\u51fa\u9519");
            LogUtil.e(ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * 从更新参数中移除指定key的参数
     *
     * @param key 指定要移除的key
     */
    public void removeUpdateParam(String key) {
        if (key == null) {
            LogUtil.e("the key that you want to remove is null");
            return;
        }
        // Matches are gathered first and removed afterwards, because removing from the list inside
        // the for-each loop would throw ConcurrentModificationException.
        List<BasicNameValuePair> filterParam = new LinkedList<BasicNameValuePair>();
        for (BasicNameValuePair pair : mUpdateParamList) {
            if (key.equals(pair.getName())) {
                filterParam.add(pair);
            }
        }
        mUpdateParamList.removeAll(filterParam);
    }

    /**
     * 设置是否打印SDK的log
     *
     * @param isLog 是否打印log
     */
    public void setLog(boolean isLog) {
        LogUtil.setLogEnabled(isLog);
    }

    /**
     * 调试toast提示
     *
     * @param isToast 设置false会关闭toast提示
     */
    public void setToast(boolean isToast) {
        ToastUtil.setEnabled(isToast);
    }

    /**
     * 是否在WIFI网络状态下才可进行更新，默认为true, 设置成false代表网络只要畅通就可进行更新
     *
     * @param isUpdate 是否只在WIFI下更新
     */
    public void setUpdateOnlyWifi(boolean isUpdate) {
        mIsUpdateOnlyWifi = isUpdate;
    }

    /**
     * 设置应用下载更新包的目录
     *
     * @param targetPath 下载目录
     */
    public void setDownloadPath(String targetPath) {
        PreferenceUtil.setDownloadPath(application, targetPath);
    }

    /**
     * 设置缓存目录的大小
     *
     * @param sizeLimit 要设置的最大缓存目录
     */
    public void setCacheSize(long sizeLimit) {
        PreferenceUtil.setCacheSize(application, sizeLimit);
    }

    /**
     * 查询本地是否下载了指定的update
     *
     * @param update 要查询的更新
     * @return 下载好的APK文件, md5值比对无误
     */
    public File getUpdateDownloaded(Update update) {
        if (update == null) {
            LogUtil.e("update is null");
            return null;
        }
        try {
            File dir = new File(PreferenceUtil.getDownloadPath(application));
            // listFiles returns null when the path is not a directory or cannot be read; that case
            // is treated like an empty folder.
            File[] files = dir.listFiles();
            if (files == null || files.length <= 0) {
                LogUtil.e("\u627e\u4e0d\u5230\u66f4\u65b0\u5305 ");
                return null;
            }
            // Any file in the folder counts if its MD5 matches update.fileMd5, whatever its name,
            // and the first match in listing order is returned.
            for (File file : files) {
                if (FileMd5Verifier.verify(update.fileMd5, file)) {
                    return file;
                }
            }
        } catch (Exception e) {
            LogUtil.e("\u8c03\u7528getUpdateDownloaded \u63a5\u53e3\u51fa\u9519");
            LogUtil.e(ExceptionUtils.getStackTrace(e));
            return null;
        }
        LogUtil.e("\u627e\u4e0d\u5230\u66f4\u65b0\u5305 ");
        return null;
    }

    /**
     * 执行apk安装操作
     *
     * @param target 安装包
     */
    public void startInstall(File target) {
        if (application != null && target != null) {
            try {
                application.startActivity(ApkUtil.getInstallIntent(target));
                ActivityUtil.startActivity(application.getBaseContext(), target);
            } catch (Exception e) {
                LogUtil.e("\u8c03\u7528getUpdateDownloaded \u63a5\u53e3\u51fa\u9519");
                LogUtil.e(ExceptionUtils.getStackTrace(e));
            }
        } else {
            LogUtil.e("context is null or file is null");
        }
    }

    /**
     * 设置下载完成后是否自动安装
     *
     * @param isAutoInstall 是否自动安装
     */
    public void setDownloadAutoInstall(boolean isAutoInstall) {
        try {
            PreferenceUtil.setDownloadAutoInstall(application, isAutoInstall);
        } catch (Exception e) {
            LogUtil.e("\u8c03\u7528setDownloadAutoInstall \u63a5\u53e3\u51fa\u9519");
            LogUtil.e(ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * 执行下载操作
     *
     * @param update 要下载的更新
     */
    public void startDownload(Update update) {
        // Results without hasUpdate set are refused, so a status-1 result cannot be downloaded
        // here.
        if (update != null && update.hasUpdate) {
            try {
                if (downloadInterface != null) {
                    // Downloads started here always use DOWNLOAD_INSTALL, regardless of the stored
                    // upgrade mode.
                    downloadInterface.doDownload(DownLoadService.DOWNLOAD_INSTALL, update);
                } else {
                    // Binding and then caching works when this runs on the main thread: connection
                    // callbacks are delivered there, so onServiceConnected cannot run before
                    // cacheRequest is assigned.
                    bindService();
                    cacheRequest = new CacheRequest(DownLoadService.DOWNLOAD_INSTALL, update);
                }
            } catch (Exception e) {
                LogUtil.e("\u8c03\u7528startDownload \u63a5\u53e3\u51fa\u9519");
                LogUtil.e(ExceptionUtils.getStackTrace(e));
            }
        } else {
            LogUtil.e("update is null or has not update");
        }
    }

    /**
     * 设置是否自动弹出更新提示
     *
     * @param isUpdate 是否自动弹出
     */
    public void setUpdateAutoPopup(boolean isUpdate) {
        try {
            PreferenceUtil.setUpdateAutoPopup(application, isUpdate);
        } catch (Exception e) {
            LogUtil.e("\u8c03\u7528setUpdateAutoPopup \u63a5\u53e3\u51fa\u9519");
            LogUtil.e(ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * 忽略某个版本的更新，不再提示
     *
     * @param versionCode 对应update.versionCode
     */
    public void setIgnoreVersion(int versionCode) {
        // Zero and negative values are rejected, so this method cannot reset a stored ignore
        // version to zero.
        if (versionCode <= 0) {
            LogUtil.e("versionCode <= 0");
            return;
        }
        try {
            PreferenceUtil.setIgnoreVersion(application, versionCode);
        } catch (Exception e) {
            LogUtil.e("\u8c03\u7528setIgnoreVersion \u63a5\u53e3\u51fa\u9519");
            LogUtil.e(ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * 获取被忽略的版本号
     *
     * @return 被忽略的版本号，出错时返回-1
     */
    public int getIgnoreVersion() {
        try {
            return PreferenceUtil.getIgnoreVersion(application);
        } catch (Exception e) {
            // -1 is outside the range setIgnoreVersion accepts, which lets callers tell a read
            // failure from a stored value.
            return -1;
        }
    }

    private void doCheckUpdate() {
        // Defaults are MengYouConfig's app key, the running package name and its version code as a
        // decimal string, so 42 becomes "42".
        doCheckUpdate(MengYouConfig.getAppKey(application),
                application.getPackageName(), String.valueOf(ApkUtil.getVersionCode(application)));
    }

    private void doCheckUpdate(String appKey, String packageName, String versionCode) {
        // TextUtils.isEmpty treats null and "" alike, so any missing value ends the check with a
        // log entry and no listener callback.
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(packageName)
                || TextUtils.isEmpty(versionCode)) {
            LogUtil.e("param in doCheckUpdate is empty");
            return;
        }
        // Runs before the request with the current package and version code, whatever the server
        // then answers.
        PreferenceUtil.clearOlderApk(application, packageName, versionCode);
        URL url = getUrl(appKey, packageName, versionCode);
        // If the URL could not be built, the check ends silently; getUrl has already printed the
        // stack trace.
        if(url == null){
            return;
        }
        // These three callbacks are the only way results reach the caller: update replies go to
        // response, errors to errorResponse and timeouts to timeOut.
        new UpdateInfoRequest(new UpdateInfoRequest.OnResponseListener() {
            @Override
            public void onResponse(Update update) {
                LogUtil.i("update is " + update);
                response(update);
            }

            @Override
            public void onErrorResponse(MengYouError e) {
                LogUtil.e("onErrorResponse " + e.code + ":" + e.message);
                errorResponse(e);
            }

            @Override
            public void onTimeout() {
                timeOut();
            }
        }).send(url);
    }

    private void timeOut() {
        if (sdkMengYouUpdateListener != null) {
            // Status 3 with a null update signals the timeout.
            sdkMengYouUpdateListener.onUpdateReturned(3, null);
        }
    }

    private void errorResponse(MengYouError e) {
        if (sdkMengYouUpdateListener != null) {
            // The app-key code is tested first, so it maps to 10 before the 5xx test. For example,
            // 503 / 100 is 5 and gives 11, while 404 falls through to the message test and ends as
            // 13 or 14.
            if (e.code == MengYouError.CODE_APPKEY_ERROR) {
                sdkMengYouUpdateListener.onUpdateReturned(10, null);
            } else if (e.code / 100 == 5) {
                sdkMengYouUpdateListener.onUpdateReturned(11, null);
            } else if ("IOException".equals(e.message)) {
                sdkMengYouUpdateListener.onUpdateReturned(13, null);
            } else {
                sdkMengYouUpdateListener.onUpdateReturned(14, null);
            }
        }
    }

    private void response(Update update) {
        if (update.hasUpdate) {//有更新
            Log.i("UpdateDebug", "update.policId=" + update.policyId);
            // An update is skipped only when it is not forced and its versionCode equals the
            // stored ignore version, so a forced update is still downloaded after its version was
            // ignored.
            if (!(update.isForceUpdate) && update.versionCode == PreferenceUtil.getIgnoreVersion(application)) {//非强制更新，忽略此次的更新
                if (sdkMengYouUpdateListener != null) {
                    LogUtil.i("ignore");
                    sdkMengYouUpdateListener.onUpdateReturned(7, update);
                    // On this path the policy id is saved only when a listener is set.
                    PolicyUtil.savePolicyId(application, update.policyId);
                }
                return;
            }
            if (sdkMengYouUpdateListener != null) {
                // Status 0 is sent before the download is handed to the service, so the caller
                // sees the update before any download events.
                sdkMengYouUpdateListener.onUpdateReturned(0, update);
            }

            // 0: 强制更新, 1: 静默下载, 2: 普通更新
            int type;
            // Priority runs from the stored force mode, to the server's force flag, to the stored
            // silent mode, to the server's silent flag, and otherwise to the dialog-first type.
            // For example, stored Normal mode with isForceUpdate false and isSilentDown true gives
            // DOWNLOAD_DIALOG_INSTALL.
            if (PreferenceUtil.getUpgradeType(application) == PreferenceUtil.UpgradeType.ForceUpgrade) {
                type = DownLoadService.DOWNLOAD_INSTALL;
            } else if (update.isForceUpdate) {
                type = DownLoadService.DOWNLOAD_INSTALL;
            } else if (PreferenceUtil.getUpgradeType(application) == PreferenceUtil.UpgradeType.SilenceDownload) {
                type = DownLoadService.DOWNLOAD_DIALOG_INSTALL;
            } else if (update.isSilentDown) {
                type = DownLoadService.DOWNLOAD_DIALOG_INSTALL;
            } else {
                type = DownLoadService.DIALOG_DOWNLOAD_INSTALL;
            }

            LogUtil.i("Do Update Type "+type);
            // The saved policy id is read back by getUrl, which sends it as policyId on the next
            // check.
            PolicyUtil.savePolicyId(application, update.policyId);
            if (downloadInterface != null) {
                try {
                    downloadInterface.doDownload(type, update);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                // With no service yet, the download waits in cacheRequest until onServiceConnected
                // replays it.
                cacheRequest = new CacheRequest(type, update);
            }
        } else {//无更新
            if (sdkMengYouUpdateListener != null) {
                sdkMengYouUpdateListener.onUpdateReturned(1, update);
            }
            // The cache is cleared only when MengYouConfig enables it, and this path calls
            // CacheUtil.clear, unlike clearCache, which calls clearAll.
            if (MengYouConfig.getClearCacheWhenNoUpdate()) {
                CacheUtil.clear(application);
            }
        }
    }

    private URL getUrl(String appKey, String packageName, String versionCode) {
        List<BasicNameValuePair> httpParams = new LinkedList<BasicNameValuePair>();
        httpParams.add(new BasicNameValuePair(KEY_APP_KEY, appKey));
        httpParams.add(new BasicNameValuePair(KEY_PACKAGE_NAME, packageName));
        httpParams.add(new BasicNameValuePair(KEY_VERSION_CODE, versionCode));
        httpParams.add(new BasicNameValuePair(KEY_PLATFORM, "android_app"));
        // The MAC is sent only if it has six two-digit hex groups joined by colons, such as
        // 0a:1b:2c:3d:4e:5f; any other value is left out.
        String mac = DeviceInfoUtil.getMacAddress(application);

        if (!TextUtils.isEmpty(mac) && mac.matches("^([0-9a-fA-F]{2}[:]){5}([0-9a-fA-F]{2})$"))
            httpParams.add(new BasicNameValuePair(KEY_DEVICE_MAC, mac));
        String deviceId = DeviceInfoUtil.getDeviceId(application);
        if (!TextUtils.isEmpty(deviceId))
            httpParams.add(new BasicNameValuePair(KEY_DEVICE_ID, deviceId));
        String policyId = PolicyUtil.getPolicyId(application);
        LogUtil.d("policyId =" + policyId);
        if (!TextUtils.isEmpty(policyId))
            httpParams.add(new BasicNameValuePair(KEY_POLICY_ID, policyId));

        String version = MengYouVersion.GetVersion();
        if (!TextUtils.isEmpty(version))
            httpParams.add(new BasicNameValuePair(KEY_SDKVERSION_ID, version));
        // Custom parameters go last, so one whose key matches a built-in name is sent alongside it
        // rather than replacing it.
        httpParams.addAll(mUpdateParamList);
        try {
            // Port -1 leaves the port out of the URL, and URLEncodedUtils percent-encodes the
            // pairs as UTF-8 in name=value&name=value form, placed as the query after
            // /api/v1/update/.
            URI uri = URIUtils.createURI("https", MengYouConfig.getHostName(), -1, "/api/v1/update/", URLEncodedUtils.format(httpParams, "utf-8"), null);
            URL url = uri.toURL();
            LogUtil.d("url =" + url);
            return url;
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 清除SDK的更新缓存目录
     */
    public void clearCache() {
        CacheUtil.clearAll(application);
    }

    /**
     * 获取SDK的下载监听器
     *
     * @return 返回MengYouDownloadListener
     */
    public MengYouDownloadListener getDownloadListener() {
        return sdkDownloadListener;
    }

    /**
     * 设置MengYou下载监听器。该监听器会收到下载监听信息
     *
     * @param listener MengYouDownloadListener
     */
    public void setDownloadListener(MengYouDownloadListener listener) {
        if (listener == null) {
            LogUtil.e("MengYouDownloadListener is null");
            return;
        }
        this.sdkDownloadListener = listener;
    }

    /**
     * Receives the events the service sends through the binder and forwards each one to
     * sdkDownloadListener, dropping it when none is set; argument order is changed to fit that
     * listener, so progress comes before update.
     */
    private final class DownLoadListener extends IDownloadListener.Stub {
        @Override
        public void onDownloadStart(Update update) throws RemoteException {
            LogUtil.i("onDownloadStart");
            if (sdkDownloadListener != null) {
                sdkDownloadListener.onDownloadStart(update);
            }
        }

        @Override
        public void onDownloadUpdate(Update update, int progress) throws RemoteException {
            LogUtil.i("onDownloadUpdate " + progress);
            if (sdkDownloadListener != null) {
                sdkDownloadListener.onDownloadUpdate(progress, update);
            }
        }

        @Override
        public void onDownloadSuccess(Update update, String apkPath) throws RemoteException {
            LogUtil.i("onDownloadSuccess " + apkPath);
            if (sdkDownloadListener != null) {
                sdkDownloadListener.onDownloadSuccess(apkPath, update);
            }
        }

        @Override
        public void onDownloadFailed(Update update, int errorCode, String errorMsg)
                throws RemoteException {
            LogUtil.i("onDownloadFailed code " + errorCode + " message " + errorMsg);
            if (sdkDownloadListener != null) {
                sdkDownloadListener.onDownloadFailed(errorCode, errorMsg, update);
            }
        }

        @Override
        public void onShowUpdateDialog(Update update) throws RemoteException {
            LogUtil.i("onShowUpdateDialog");
            if (sdkDownloadListener != null) {
                sdkDownloadListener.onShowUpdateDialog(update);
            }
        }

        @Override
        public void onReadyInstall(Update update) throws RemoteException {
            LogUtil.i("onReadyInstall");
            if (sdkDownloadListener != null) {
                sdkDownloadListener.onReadyInstall(update);
            }
        }

        @Override
        public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat,
                               double aDouble, String aString) throws RemoteException {
            LogUtil.i("basicTypes");
            if (sdkDownloadListener != null) {
                sdkDownloadListener.basicTypes(anInt, aLong, aBoolean, aFloat, aDouble, aString);
            }
        }
    }

    /**
     * 自动更新类型
     */
    public enum UpdateType {
        NORMAL, SILENT, FORCE
    }

}
