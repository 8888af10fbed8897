/*
 * Bound service that fetches an update package, verifies it and hands it to install, reporting
 * each step to clients through IDownloadListener callbacks. A client binds, registers a listener
 * and calls doDownload with a mode. The service first looks for a local file whose MD5 matches the
 * full package; if none matches, it downloads a full package or a delta patch through Downloader.
 * A verified delta is merged with the installed APK by BSTask and verified again. doInstall then
 * sets file permissions and either opens the installer or asks listeners to show a dialog,
 * depending on mType. Progress is shown in a notification with a custom layout.
 */
package com.evrebex.myou.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.evrebex.util.ApkUtil;
import com.evrebex.util.FileMd5Verifier;
import com.evrebex.util.LogUtil;
import com.evrebex.util.ShellUtil;
import com.evrebex.util.ToastUtil;
import com.evrebex.monitor.DownloadListener;
import com.evrebex.monitor.Downloader;
import com.evrebex.monitor.ErrorCode;
import com.evrebex.myou.IDownloadInterface;
import com.evrebex.myou.IDownloadListener;
import com.evrebex.myou.R;
import com.evrebex.myou.update.model.Update;
import com.evrebex.myou.util.ActivityUtil;
import com.evrebex.myou.util.NotificationChannelHelper;
import com.evrebex.sdk.update.DeltaUpdate;

import java.io.File;

/**
 * 升级下载服务
 */
public class DownLoadService extends Service {

    /**
     * Mode values passed to doDownload: download and then install at once, download and then ask
     * through a dialog, or ask first without downloading.
     */
    public static final int DOWNLOAD_INSTALL = 0;
    public static final int DOWNLOAD_DIALOG_INSTALL = 1;
    public static final int DIALOG_DOWNLOAD_INSTALL = 2;
    private static final int RETRY_TIME = 1000 * 60 * 2;
    private static final int MAX_RETRY = 3;
    /**
     * Percent scale used for listener progress and for the notification bar.
     */
    private static final int PROGRESS_MAX = 100;
    /**
     * Passed to BSTask as its second parameter. doInBackground only checks that at least two
     * parameters arrive.
     */
    private static final String MARK_DOWNLOAD = "download";
    private static final String MARK_LOCAL = "local";
    private static int retry = 0;

    private Notification mNotification;
    private NotificationManager mNotificationManager;
    /**
     * File names are built by appending an MD5 straight to this string. Without a trailing
     * separator, a file would land beside the folder instead of inside it.
     */
    private String mPath;
    /**
     * The last percent reported. onProgress only notifies when this value changes.
     */
    private int mProgress;
    /**
     * Mode from the latest doDownload call. doInstall reads it later, when an asynchronous
     * download finishes.
     */
    private int mType;
    /**
     * The layout resource ID is also used as the notification ID, for both notify and cancel.
     */
    private int mNotificationLayoutID;
    private File mFolder;

    /**
     * RemoteCallbackList holds the remote listeners and drops those whose process dies. Each
     * broadcast must pair beginBroadcast with finishBroadcast.
     */
    private RemoteCallbackList<IDownloadListener> downloadListeners =
            new RemoteCallbackList<>();
    private IBinder mBinder = new DownloadBinder();

    @Override
    public void onCreate() {
        super.onCreate();
        // Creates the download folder if needed, then builds one notification whose RemoteViews
        // are reused for every progress refresh.
        mPath = PreferenceUtil.getDownloadPath(this);
        LogUtil.i("download path is " + mPath);
        mFolder = new File(mPath);
        if (!mFolder.exists()) {
            mFolder.mkdirs();
        }

        NotificationCompat.Builder builder = NotificationChannelHelper.getCareChanelNotificationCompatBuilder(this);
        mNotificationLayoutID = R.layout.mengyou_download_notification;
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        RemoteViews remoteViews = new RemoteViews(getPackageName(), mNotificationLayoutID);
        builder.setContent(remoteViews);
        builder.setSmallIcon(android.R.drawable.sym_def_app_icon);
        mNotification = builder.build();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // START_STICKY asks the system to recreate the service after it is killed. Work itself
        // starts only through the binder.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // kill unregisters all listeners, and the progress notification is removed as well.
        downloadListeners.kill();
        mNotificationManager.cancel(mNotificationLayoutID);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Like the other notify methods, a remote callback that throws RemoteException is logged and
     * skipped, so the remaining listeners still get the event.
     */
    private void notifySuccess(Update update, String path) {
        LogUtil.i("success file is " + path);
        final int N = downloadListeners.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                downloadListeners.getBroadcastItem(i).onDownloadSuccess(update, path);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        downloadListeners.finishBroadcast();
    }

    private void notifyFailed(Update update, int responseCode, String msg) {
        LogUtil.i("failed message is " + msg + "response code is " + responseCode);
        final int N = downloadListeners.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                downloadListeners.getBroadcastItem(i).onDownloadFailed(update, responseCode, msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        downloadListeners.finishBroadcast();
    }

    private void notifyUpdate(Update update, int progress) {
        LogUtil.i("progress is " + progress);
        final int N = downloadListeners.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                downloadListeners.getBroadcastItem(i).onDownloadUpdate(update, progress);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        downloadListeners.finishBroadcast();
    }

    private void notifyStart(Update update) {
        LogUtil.i("start");
        final int N = downloadListeners.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                downloadListeners.getBroadcastItem(i).onDownloadStart(update);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        downloadListeners.finishBroadcast();
    }

    private void notifyShowDialog(Update update) {
        LogUtil.i("show dialog");
        final int N = downloadListeners.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                downloadListeners.getBroadcastItem(i).onShowUpdateDialog(update);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        downloadListeners.finishBroadcast();
    }

    private void notifyReadyToInstall(Update update) {
        LogUtil.i("notifyReadyToInstall");
        final int N = downloadListeners.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                downloadListeners.getBroadcastItem(i).onReadyInstall(update);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        downloadListeners.finishBroadcast();
    }

    private void downloadFromServer(Update update) {
        LogUtil.i("request : \n " + update.downloadUrl);

        // A delta is saved as fileMd5 plus .patch. A full package is saved under fullFileMd5
        // alone, the same name that foundInLocal matches and that BSTask writes its merged file
        // to.
        File file = update.delta ?
                new File(mPath + update.fileMd5 + ".patch") :
                new File(mPath + update.fullFileMd5);

        startDownload(update, file);
    }

    private void startDownload(final Update update, File file) {
        Downloader.getInstance(getApplicationContext()).download(getApplicationContext(), update, file, new DownloadListener() {
            @Override
            public void onStart() {
                notifyStart(update);
                refreshNotification();
            }

            @Override
            public void onProgress(long done, long total) {
                if (total == 0) {
                    LogUtil.i("文件大小为0");
                }
                // A zero total counts as 100, and results are capped at 100. For example, 512 of
                // 2048 bytes gives 512*100/2048 = 25. Multiplying as long keeps large sizes from
                // overflowing before the division.
                int percent = Math.min(total == 0 ? PROGRESS_MAX : (int) (done * 100L / total), PROGRESS_MAX);
                LogUtil.i("Download " + percent + "%");
                // Only a changed percent reaches listeners and the notification, so many byte
                // callbacks within the same percent send nothing.
                if (mProgress != percent) {
                    mProgress = percent;
                    notifyUpdate(update, percent);
                    refreshNotification();
                }
            }

            @Override
            public void onSuccess(File file) {
                // The downloaded file, patch or full package, is checked against update.fileMd5.
                // On a mismatch the file is deleted and LOCAL_FILE_INVALID is reported.
                boolean verify = FileMd5Verifier.verify(update.fileMd5, file);
                if (!verify) {
                    LogUtil.e("下载文件损坏");
                    file.delete();
                    mNotificationManager.cancel(mNotificationLayoutID);
                    notifyFailed(update, ErrorCode.LOCAL_FILE_INVALID.getCode(), ErrorCode.LOCAL_FILE_INVALID.getMessage());
                } else {
                    if (update.delta) {
                        LogUtil.i("合并差分包 " + file.getPath());
                        // The merge runs on the AsyncTask background thread, so this method goes
                        // on to report 100 percent before the merge finishes.
                        new BSTask(update).execute(file.getPath(), MARK_DOWNLOAD);
                    } else {
                        LogUtil.i("安装整包 " + file.getPath());
                        doInstall(file, update);
                    }
                    notifyUpdate(update, PROGRESS_MAX);
                    refreshNotification();
                }

                // stopSelf runs after both a mismatch and a success. While a client is still
                // bound, Android keeps the service alive until it unbinds.
                stopSelf();
            }

            @Override
            public void onFailure(ErrorCode errorCode, String errorMessage) {
                if (errorCode == ErrorCode.ALREADY_DOWNLOADING) {
                    return; // the running download goes on and reports for itself
                }
                // Any other failure shows a toast with the numeric code, clears the notification
                // and tells listeners.
                ToastUtil.show(DownLoadService.this, getString(R.string.download_failure) + errorCode.getCode());
                mNotificationManager.cancel(mNotificationLayoutID);
                notifyFailed(update, errorCode.getCode(), errorMessage);
                stopSelf();
            }
        });
    }

    private void doInstall(File downloadedFile, Update update) {
        // A missing file is only logged, and listeners get no failure callback.
        if (downloadedFile.exists()) {
            LogUtil.i("new apk path=" + downloadedFile.getPath() + downloadedFile.getName() + "size=" + downloadedFile.length());

            // 改变文件夹及文件权限
            chmod(downloadedFile);

            LogUtil.i("下载完成！" + downloadedFile.getPath() + downloadedFile.getName() + "size=" + downloadedFile.length());
            notifySuccess(update, downloadedFile.getPath());
            // Only the two download modes act here. Any other mType value does nothing beyond the
            // success notice sent above.
            switch (mType) {
                case DOWNLOAD_INSTALL:
                    ActivityUtil.startActivity(getBaseContext(), downloadedFile);
                    break;
                case DOWNLOAD_DIALOG_INSTALL:
                    notifyShowDialog(update);
                    notifyReadyToInstall(update);
                    break;
            }
        } else {
            LogUtil.e("文件不存在，下载失败");
        }
    }

    private void chmod(File downloadedApk) {
        // 705 gives other users read and execute on the folder, and 604 gives them read on the
        // file, so another process can open the package.
        ShellUtil.execute(new String[]{"chmod", "705", downloadedApk.getParent()});
        ShellUtil.execute(new String[]{"chmod", "604", downloadedApk.getPath()});
    }

    private void refreshNotification() {
        // Updates the single RemoteViews from onCreate with the bar, the percent text and the app
        // icon, then posts it again under the layout ID.
        mNotification.contentView.setProgressBar(R.id.mengyou_progress_bar, PROGRESS_MAX,
                mProgress, false);
        mNotification.contentView.setTextViewText(R.id.mengyou_notification_title,
                getString(R.string.downloaded) + mProgress + "%");
        mNotification.contentView.setImageViewResource(R.id.mengyou_notification_icon,
                getApplicationInfo().icon);
        mNotificationManager.notify(mNotificationLayoutID, mNotification);
    }

    public final class DownloadBinder extends IDownloadInterface.Stub {

        @Override
        public void registerListener(IDownloadListener listener) throws RemoteException {
            // A null listener is ignored here and in unRegisterListener.
            if (listener != null) {
                downloadListeners.register(listener);
            }
        }

        @Override
        public void unRegisterListener(IDownloadListener listener) throws RemoteException {
            if (listener != null) {
                downloadListeners.unregister(listener);
            }
        }


        @Override
        public void doDownload(int type, Update update) throws RemoteException {
            LogUtil.i("service type is " + type + "update is " + update);
            // mType is stored before branching because doInstall reads it after an asynchronous
            // download completes.
            mType = type;
            // In the first two modes, a local file whose MD5 equals fullFileMd5 skips the
            // download.
            File file = foundInLocal(update, mFolder);
            switch (mType) {
                case DOWNLOAD_INSTALL:
                    if (file != null) {
                        LogUtil.i("prepareToInstall Type.DOWNLOAD_INSTALL!");
                        ActivityUtil.startActivity(getBaseContext(), file);
                        stopSelf();
                    } else {
                        downloadFromServer(update);
                    }
                    break;
                case DOWNLOAD_DIALOG_INSTALL:
                    if (file != null) {
                        notifyShowDialog(update);
                        notifyReadyToInstall(update);
                        stopSelf();
                    } else {
                        downloadFromServer(update);
                    }
                    break;
                // This mode only asks listeners to show the dialog. No download starts and mFolder
                // is not used beyond the local scan.
                case DIALOG_DOWNLOAD_INSTALL:
                    notifyShowDialog(update);
                    stopSelf();
                    break;
            }
        }

        @Override
        public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat,
                               double aDouble, String aString) throws RemoteException {
            // Does nothing
        }
    }

    private File foundInLocal(Update update, File folder) {
        // listFiles returns null when the folder is missing or cannot be read, and then there is
        // no local match.
        if (folder.listFiles() == null){
            return null;
        }
        for (File tmp : folder.listFiles()) {
            // computeMd5 runs on each file for the log before verify checks it. The scan returns
            // the first match in listFiles order.
            LogUtil.i("Local file " + tmp.getAbsolutePath() + " md5 : " + FileMd5Verifier.computeMd5(tmp) +
                    ", update fullFileMd5 md5 : " + update.fullFileMd5);
            if (FileMd5Verifier.verify(update.fullFileMd5, tmp)){
                return tmp;
            }
        }
        return null;
    }

    /**
     * Merges a downloaded delta with the installed APK off the main thread. It verifies the merged
     * package before installing it.
     */
    @Deprecated
    private class BSTask extends AsyncTask<String, String, File> {

        private Update mUpdate;

        public BSTask(Update update) {
            mUpdate = update;
        }

        @Override
        protected File doInBackground(String... params) {
            // Needs the installed APK as ApkUtil finds it, at least two parameters and an Update.
            // If any is missing, null is returned and onPostExecute reports patch error.
            File oldFile = ApkUtil.getInstalledApk(DownLoadService.this);

            if (oldFile != null && params.length >= 2 && mUpdate != null) {
                File diff, newFile;
                newFile = new File(mPath + mUpdate.fullFileMd5);
                diff = new File(params[0]);
                LogUtil.i("开始合并差分包，原包路径" + oldFile.getPath() + " 合并后生成路径：" + newFile.getPath() +
                        " 差分包路径：" + diff.getPath());
                // Builds the full package from the old APK and the patch, written under
                // fullFileMd5 in the download folder. The patch is then deleted whether or not the
                // result turns out valid.
                DeltaUpdate.bspatch(oldFile.getPath(), newFile.getPath(), diff.getPath());
                LogUtil.i("结束合并差分包");

                // 删除差分包
                diff.delete();

                return newFile;

            }

            return null;
        }

        @Override
        protected void onPostExecute(File newFile) {
            if (newFile == null) {
                LogUtil.e("patch error");
                mNotificationManager.cancel(mNotificationLayoutID);
                notifyFailed(mUpdate, ErrorCode.LOCAL_FILE_INVALID.getCode(), "patch error");
                return;
            }

            // 检查合并后的文件是否是正常的安装包
            if (TextUtils.isEmpty(mUpdate.fullFileMd5)) {
                LogUtil.e("fullFileMd5 incorrect " + mUpdate.fullFileMd5);
                return;
            }

            // A matching hash takes the same doInstall path as a full download. A mismatch deletes
            // the merged file and reports LOCAL_FILE_INVALID.
            boolean verify = FileMd5Verifier.verify(mUpdate.fullFileMd5, newFile);
            if (verify) {
                LogUtil.i("安装合并完差分的整包");
                doInstall(newFile, mUpdate);
            } else {
                LogUtil.e("bspatch failed, make sure local app is the one you upload" + mUpdate.fullFileMd5);

                // 合并结果不对，直接删除
                newFile.delete();
                mNotificationManager.cancel(mNotificationLayoutID);
                notifyFailed(mUpdate, ErrorCode.LOCAL_FILE_INVALID.getCode(), "bspatch failed");
            }
        }
    }
}
