/*
 * Downloads an update file in the background into a temporary file next to the target, resuming
 * from the bytes already there, then checks the file's MD5 and renames it to the target.
 * onPreExecute names the temp file. download checks its inputs, the disk, the free space and the
 * server's Content-Length. downloadFile makes a ranged GET guarded by the saved ETag and retries
 * network failures after a delay. Each outcome is posted to the listener through the handler, and
 * failures other than PAUSE and ALREADY_DOWNLOADING are also recorded by MonitorReporter with a
 * JSON report of task, network and file state.
 */
package com.evrebex.monitor;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.evrebex.util.ExceptionUtils;
import com.evrebex.util.FileMd5Verifier;
import com.evrebex.util.FileUtils;
import com.evrebex.util.HttpUtils;
import com.evrebex.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadTask extends AsyncTask<String, String, Object> {
    /**
     * Each read fills at most 64 KiB, and a progress event is posted after every read.
     */
    private static final int BUFFER_SIZE = 1024 * 64;
    /**
     * Used for both the connect timeout and the read timeout.
     */
    private static final int TIMEOUT_MS = 2500;
    /**
     * With 10 retries 10 s apart, the 11th network failure in a row ends the task with
     * NETWORK_ERROR.
     */
    private static final int MAX_RETRY_COUNT = 10;
    private static final int RETRY_DELAY_MS = 10000;

    private static final String METHOD_GET = "GET";
    private static final String ETAG_KEY = "ETag";

    /**
     * Every listener call is posted through this handler rather than made on the worker thread.
     */
    private Handler handler;
    private UpdateInfo updateInfo;

    private File targetFile;
    //spare file for download ,if download complete, move to targetFile
    private File tempFile;
    //to mark if the command to pause received
    private boolean cancelled;
    private DownloadListener listener;
    private SharedPreferences etagPrefs;
    private SharedPreferences statsPrefs;
    /**
     * Set only in onPostExecute; isCompleted exposes it so a new task can be started once this one
     * is done.
     */
    private boolean taskCompleted;
    /**
     * Stays -1 until a response arrives; it is used only in reports.
     */
    private int responseCode;
    private String oldEtag;
    /**
     * Stays -1 until download reads the server's Content-Length; the Content-Range check takes
     * cdnFileLength - 1 as the last byte index.
     */
    private long cdnFileLength;

    /**
     * Counts network failures since the last response code was read; downloadFile resets it to 0
     * on each response.
     */
    private int retryCount;

    public DownloadTask(Context context, Handler handler, UpdateInfo updateInfo, File targetFile, DownloadListener listener) {
        this.handler = handler;
        this.updateInfo = updateInfo;
        this.targetFile = targetFile;
        this.cancelled = false;
        this.listener = listener;
        this.etagPrefs = context.getSharedPreferences("etag", Context.MODE_PRIVATE);
        this.statsPrefs = MonitorCache.getPreferences(context);
        this.taskCompleted = false;
        this.responseCode = -1;
        this.cdnFileLength = -1;

        this.retryCount = 0;
        // The ETag is read again in onPreExecute and before each request, so every request sends
        // the latest stored value.
        this.oldEtag = getSavedEtag();
    }

    /**
     * Gives an empty string when there are no preferences or no saved ETag.
     */
    private String getSavedEtag() {
        return (etagPrefs == null) ? "" : etagPrefs.getString(ETAG_KEY, "");
    }

    private void saveEtag(String eTag) {
        if (etagPrefs == null) {
            return;
        }
        SharedPreferences.Editor editor = etagPrefs.edit();
        editor.putString(ETAG_KEY, eTag);
        // commit writes at once on the calling thread, so the ETag is stored before any body bytes
        // are written.
        editor.commit();
    }

    /**
     * downloadFile checks this flag once per buffer, so setting it stops the download with PAUSE
     * after the current write and leaves the written bytes in the temp file for a later resume.
     */
    void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    boolean isCompleted() {
        return taskCompleted;
    }

    @Override
    protected void onPreExecute() {
        // time_cost in the monitor records is measured from this moment.
        MonitorReporter.recordStartTime();
        if (etagPrefs != null) {
            this.oldEtag = etagPrefs.getString(ETAG_KEY, "");
        }
        if (targetFile != null) {
            tempFile = new File(targetFile.toString() + "." + updateInfo.fileMd5 + ".ota.tmp");
        }
    }

    @Override
    protected void onPostExecute(Object object) {
        this.taskCompleted = true;
    }

    @Override
    protected Object doInBackground(String... params) {
        return download(params);
    }

    /**
     * Returns null on every path; results reach the listener only through the notify methods. The
     * try covers the checks alone, because downloadFile handles its own exceptions.
     */
    protected Object download(String... urls) {
        try {
            //参数检查
            if (updateInfo == null) {
                notifyFailure(ErrorCode.PARAM_NULL, "mUpdate is null");
                return null;
            }
            if (targetFile == null || tempFile == null) {
                notifyFailure(ErrorCode.PARAM_NULL, "mSrcFile or mTargetFile is null");
                return null;
            }
            if (listener == null) {
                notifyFailure(ErrorCode.PARAM_NULL, "mListener is null");
                return null;
            }
            if (handler == null) {
                notifyFailure(ErrorCode.HANDLER_IS_NULL, "mHandler is null");
                return null;
            }
            // A target that already matches the MD5 counts as success with no network use. A
            // target that does not match is deleted, and a failed delete is only reported, not
            // treated as fatal.
            if (targetFile.exists()) {
                if (FileMd5Verifier.verify(updateInfo.fileMd5, targetFile)) {
                    notifySuccess();
                    return null;
                } else {
                    if (!targetFile.delete()) {
                        LogUtil.e("md5 not match,delete failure:" + targetFile.getAbsolutePath());
                        MonitorReporter.report(statsPrefs, updateInfo.downloadUrl, ErrorCode.DELETE_LOCAL_FILE_FAIL.getCode(), buildErrorReport(targetFile.getAbsolutePath()), METHOD_GET);
                    } else {
                        LogUtil.e("md5 not match,delete success:" + targetFile.getAbsolutePath());
                    }
                }
            }
            // Makes the parent folders and an empty temp file only when none exists; an existing
            // temp file is kept so the download can resume from its length.
            if (!tempFile.exists()) {
                if ((!tempFile.getParentFile().exists()) && (!FileUtils.mkdirs(tempFile.getParentFile()))) {
                    notifyFailure(ErrorCode.MKDIR_FAILURE, tempFile.getParent());
                    return null;
                }
                try {
                    if (!tempFile.createNewFile()) {
                        LogUtil.e("新建文件失败:" + tempFile.getAbsolutePath());
                        notifyFailure(ErrorCode.CREATE_FILE_FAILURE, tempFile.getAbsolutePath());
                        return null;
                    }
                } catch (IOException e) {
                    LogUtil.e("新建文件失败:" + tempFile.getAbsolutePath());
                    notifyFailure(ErrorCode.CREATE_FILE_FAILURE, ExceptionUtils.getStackTraceString(e));
                    return null;
                }
            }
            // Opens the folder and the temp file for reading and executing by all users and for
            // writing by the owner, then fails if the process still cannot read or write the temp
            // file.
            tempFile.getParentFile().setReadable(true, false);
            tempFile.getParentFile().setWritable(true);
            tempFile.getParentFile().setExecutable(true, false);
            tempFile.setWritable(true);
            tempFile.setReadable(true, false);
            tempFile.setExecutable(true,false);
            if (!tempFile.canRead()) {
                notifyFailure(ErrorCode.File_CANNOT_READ, ErrorCode.File_CANNOT_READ.getMessage());
                return null;
            }
            if (!tempFile.canWrite()) {
                notifyFailure(ErrorCode.FILE_CANNOT_WRITE, ErrorCode.FILE_CANNOT_WRITE.getMessage());
                return null;
            }
            // Deletes other ".ota.tmp" files in the folder, which are partial downloads named for
            // a different MD5, and keeps the current one; a failed delete is only reported.
            File[] files = tempFile.getParentFile() != null ? tempFile.getParentFile().listFiles() : null;
            if (files != null) {
                for (File file : files) {
                    String name = file.getName();
                    if (!name.endsWith(updateInfo.fileMd5 + ".ota.tmp") && name.endsWith(".ota.tmp")) {
                        if (!file.delete()) {
                            MonitorReporter.report(statsPrefs, updateInfo.downloadUrl, ErrorCode.DELETE_LOCAL_FILE_FAIL.getCode(), buildErrorReport(file.getAbsolutePath()), METHOD_GET);
                        }
                    }
                }
            }
            long availableSpace = FileUtils.getAvailableSpace(tempFile.getParent());
            // Only the missing part must fit: with fileSize 5000 and 1000 bytes already in the
            // temp file, at least 4000 bytes must be free.
            if (availableSpace < updateInfo.fileSize - tempFile.length()) {
                notifyFailure(ErrorCode.SPACE_NOT_ENOUGH, ErrorCode.SPACE_NOT_ENOUGH.getMessage());
                return null;
            }
            // The server length must be known and equal to fileSize. A result of -1 means the
            // headers could not be read or parsed, and any other mismatch gives CDN_FILE_ERROR.
            cdnFileLength = getCdnFileLength(updateInfo.downloadUrl);
            if (cdnFileLength == -1) {
                notifyFailure(ErrorCode.NETWORK_ERROR, ErrorCode.CDN_FILE_ERROR.getMessage());
                return null;
            } else if (cdnFileLength != updateInfo.fileSize) {
                notifyFailure(ErrorCode.CDN_FILE_ERROR, ErrorCode.CDN_FILE_ERROR.getMessage());
                return null;
            }
        } catch (Exception e) {
            notifyFailure(ErrorCode.UNKNOWN_ERROR, ExceptionUtils.getStackTraceString(e));
            return null;
        }
        downloadFile();
        return null;
    }

    private long getCdnFileLength(String url) {
        Map<String, List<String>> headers = HttpUtils.getHeaders(url);
        try {
            // A missing header, an empty list or a value that is not a number all give -1.
            return Long.parseLong(headers.get("Content-Length").get(0));
        } catch (Exception e) {
            LogUtil.e(ExceptionUtils.getStackTraceString(e));
            return -1;
        }
    }

    /**
     * Sends Range from the temp file's length together with If-Range set to the saved ETag. Under
     * HTTP this gets the rest of the file only if the resource is unchanged, and the whole file
     * with 200 otherwise. Network exceptions lead to a delayed retry; other exceptions end the
     * task with a failure.
     */
    private void downloadFile() {
        InputStream is = null;
        RandomAccessFile raf = null;
        HttpURLConnection conn = null;
        boolean retry = false;
        try {
            raf = new RandomAccessFile(tempFile, "rw");

            //临时文件已下载文件长度
            long downloadedSize = tempFile.length();
            // The resume offset is whatever is already in the temp file.
            oldEtag = getSavedEtag();
            conn = (HttpURLConnection) new URL(updateInfo.downloadUrl).openConnection();
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setRequestMethod(METHOD_GET);
            conn.setInstanceFollowRedirects(true);
            conn.setRequestProperty("If-Range", oldEtag);
            conn.setRequestProperty("Range", "bytes=" + downloadedSize + "-");
            conn.connect();
            responseCode = conn.getResponseCode();
            // Reset here, so the retry limit counts only failures in a row that got no response.
            retryCount = 0;
            //剩余待下载文件长度
            long remainDownload = conn.getContentLength();
            String newEtag = conn.getHeaderField(ETAG_KEY);
            // Stored right away, so an interrupted download resumes against this ETag next time.
            saveEtag(newEtag);
            boolean supportRange = HttpUtils.supportsRange(conn);

            if (supportRange) {
                String contentRange = conn.getHeaderField("Content-Range");
                if (!TextUtils.isEmpty(contentRange)) {
                    // With 1000 bytes downloaded and a 5000-byte file, the header must contain
                    // "bytes 1000-4999"; otherwise the temp file is deleted and the next run
                    // starts from zero.
                    String assumeRange = "bytes " + downloadedSize + "-" + (cdnFileLength - 1);
                    if (TextUtils.indexOf(contentRange, assumeRange) == -1) {
                        notifyFailure(ErrorCode.LOCAL_FILE_INVALID, "The Content-Range Header is invalid Assume[" + assumeRange + "] vs Real[" + contentRange + "], If exists, please remove the temporary file [" + tempFile + "].");
                        tempFile.delete();
                        return;
                    }
                }
            }

            // Starts over and truncates the temp file when ranges are not supported, when there is
            // no new ETag, or when the saved ETag does not end with the new one.
            if (!supportRange || newEtag == null || !oldEtag.endsWith(newEtag)) {
                downloadedSize = 0;
                raf.setLength(0);
            }
            LogUtil.i("已下载：" + downloadedSize + ",还剩：" + remainDownload);
            //已下载长度加剩余长度须等于总长度
            if (downloadedSize + remainDownload != updateInfo.fileSize) {
                notifyFailure(ErrorCode.LOCAL_FILE_INVALID, "downloadedSize + remainDownload != totalSize," + downloadedSize + "," + remainDownload + "," + updateInfo.fileSize + ", If exists, please remove the temporary file [" + tempFile + "].");
                tempFile.delete();
                return;
            }
            // Writing continues at the resume offset, or at 0 after a restart.
            raf.seek(downloadedSize);
            // Only 200 and 206 are read; any other status gives HTTP_CODE_ERROR.
            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) {
                is = conn.getInputStream();
                LogUtil.e(HttpUtils.isGzip(conn) + "," + (is instanceof GZIPInputStream));
                // For gzip responses the decompressed bytes are written, so the MD5 check covers
                // the decompressed content.
                if (HttpUtils.isGzip(conn)) {
                    //makes sure that is must be a GZIPInputStream
                    if (!(is instanceof GZIPInputStream)) {
                        is = new GZIPInputStream(is);
                    }
                } else {
                    is = new BufferedInputStream(is);
                }
                byte[] buffer = new byte[BUFFER_SIZE];
                int len;
                // onStart is posted only once the body is about to be read.
                notifyStart();
                while ((len = is.read(buffer)) != -1) {
                    raf.write(buffer, 0, len);
                    downloadedSize += len;
                    notifyProgress(downloadedSize);
                    // Checked after each write, so the bytes just written stay in the temp file
                    // for a resume.
                    if (cancelled) {
                        notifyFailure(ErrorCode.PAUSE, ErrorCode.PAUSE.getMessage());
                        return;
                    }
                }
                // Hashes the whole temp file. A mismatch deletes it, so the next run starts from
                // zero.
                if (!FileMd5Verifier.verify(updateInfo.fileMd5, tempFile)) {
                    notifyFailure(ErrorCode.LOCAL_FILE_INVALID, "md5 not match, please remove the temporary file [" + tempFile + "].");
                    tempFile.delete();
                    return;
                }
                // If the rename fails, the temp file is kept and only RENAME_FAILURE is reported.
                if (tempFile.renameTo(targetFile)) {
                    targetFile.setWritable(true);
                    targetFile.setReadable(true, false);
                    targetFile.setExecutable(true,false);
                } else {
                    notifyFailure(ErrorCode.RENAME_FAILURE, ErrorCode.RENAME_FAILURE.getMessage());
                    return;
                }
                notifySuccess();
            } else {
                notifyFailure(ErrorCode.HTTP_CODE_ERROR, ErrorCode.HTTP_CODE_ERROR.getMessage());
            }
        } catch (SocketTimeoutException | SocketException | UnknownHostException e) {
            retry = shouldRetry(e);
        } catch (InterruptedIOException e) {
            LogUtil.e(ExceptionUtils.getStackTraceString(e));
            notifyFailure(ErrorCode.PAUSE, ErrorCode.PAUSE.getMessage());
        } catch (IOException e) {
            LogUtil.e(ExceptionUtils.getStackTraceString(e));
            notifyFailure(ErrorCode.UNKNOWN_ERROR,"[DownloadTask.IOException]" + ExceptionUtils.getStackTraceString(e));
        } catch (Exception e) {
            LogUtil.e(ExceptionUtils.getStackTraceString(e));
            notifyFailure(ErrorCode.UNKNOWN_ERROR,"[DownloadTask.Exception]" + ExceptionUtils.getStackTraceString(e));
        } finally {
            LogUtil.d("结束文件下载");
            closeQuietly(raf);
            closeQuietly(is);
            disconnectQuietly(conn);
        }
        // resources are released before waiting for the next attempt
        if (retry) {
            // Sleeps on the worker thread and then calls downloadFile again, which resumes from
            // the temp file's current length; each retry adds one nested call.
            LogUtil.e("网络异常,10秒后重试第" + retryCount + "次,最多重试" + MAX_RETRY_COUNT + "次");
            try {
                Thread.sleep(RETRY_DELAY_MS);
                downloadFile();
            } catch (InterruptedException pausedException) {
                LogUtil.e(ExceptionUtils.getStackTraceString(pausedException));
                notifyFailure(ErrorCode.PAUSE, ErrorCode.PAUSE.getMessage());
            }
        }
    }

    /**
     * With retryCount at 9 the call returns true and sets it to 10. At 10 the call reports
     * NETWORK_ERROR with the stack trace and returns false.
     */
    private boolean shouldRetry(Exception e) {
        // 未达到最大重试次数
        if (retryCount < MAX_RETRY_COUNT) {
            retryCount++;
            return true;
        } else {
            // 达到最大重试次数
            notifyFailure(ErrorCode.NETWORK_ERROR, ExceptionUtils.getStackTraceString(e));
            return false;
        }
    }

    private void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void disconnectQuietly(HttpURLConnection conn) {
        if (conn != null) {
            conn.disconnect();
        }
    }

    private void notifyStart() {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onStart();
                }
            });
        }
        LogUtil.i("start download:" + updateInfo.downloadUrl);
    }

    /**
     * On the main thread the saved ETag is removed before onSuccess is called, so the next
     * download sends no stale If-Range.
     */
    private void notifySuccess() {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    SharedPreferences.Editor editor = etagPrefs.edit();
                    editor.remove(ETAG_KEY);
                    editor.commit();
                    listener.onSuccess(targetFile);
                }
            });
        }
        LogUtil.i("download success:" + targetFile.getAbsolutePath());
    }

    /**
     * The listener receives the fixed message of the enum. The detailed errorMessage goes only
     * into the monitor record and the log, and the record is built on the calling thread.
     */
    private void notifyFailure(final ErrorCode errorCode, String errorMessage) {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(errorCode, errorCode.getMessage());
                }
            });
        }
        // Pauses and duplicate starts are not treated as failures worth recording.
        if (errorCode != ErrorCode.ALREADY_DOWNLOADING && errorCode != ErrorCode.PAUSE
        ) {
            MonitorReporter.report(statsPrefs, updateInfo.downloadUrl, errorCode.getCode(), buildErrorReport(errorMessage), METHOD_GET);
        }
        LogUtil.e("download failure:" + errorCode.getCode() + "," + errorMessage);
    }

    /**
     * Posts the bytes written so far together with updateInfo.fileSize as the total.
     */
    private void notifyProgress(final long progress) {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onProgress(progress, updateInfo.fileSize);
                }
            });
        }
        LogUtil.d("downloaded:" + progress + ",total=" + updateInfo.fileSize);
    }

    /**
     * Combines the message, a snapshot of the task, the update, the network interfaces that are
     * up, the temp file's state and the current time into one JSON string. If building fails, the
     * partial JSON and the stack trace are stored under "monitorErrorMessage".
     */
    private String buildErrorReport(String errorMessage) {
        JSONObject object = new JSONObject();
        JSONObject taskInfo = buildTaskInfo();
        JSONObject cdnHeadInfo = DiagnosticInfo.getCdnInfo(updateInfo);
        JSONObject networkInfo = DiagnosticInfo.getNetworkInfo();
        JSONObject fileInfo = DiagnosticInfo.getFileInfo(tempFile);
        try {
            object.put("default", errorMessage);
            object.put("taskInfo", taskInfo);
            object.put("cdnHeadInfo", cdnHeadInfo);
            object.put("baiduMyouHeadInfo", networkInfo);
            object.put("fileInfo", fileInfo);
            object.put("datetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        } catch (Exception e) {
            try {
                object.put("monitorErrorMessage", object.toString() + ExceptionUtils.getStackTraceString(e));
            } catch (JSONException ignored) {
            }
        }
        return object.toString();
    }

    /**
     * Records the constants and current field values; the handler, the listener and the ETag
     * preferences appear only as "null" or "not null".
     */
    JSONObject buildTaskInfo() {
        JSONObject object = new JSONObject();
        try {
            object.put("taskInfoTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));

            object.put("mCurrentRetryCount", this.retryCount);
            object.put("sMAX_NUM_RETRIES", MAX_RETRY_COUNT);
            object.put("sRETRY_TIME", RETRY_DELAY_MS);

            object.put("sDEFAULT_TIMEOUT", TIMEOUT_MS);
            object.put("sBUFFER_SIZE", BUFFER_SIZE);
            object.put("sREQUEST_METHOD", METHOD_GET);

            object.put("sETAG_KEY", ETAG_KEY);

            object.put("mHandler", this.handler == null ? "null" : "not null");
            object.put("mSrcFile", this.targetFile == null ? "null" : this.targetFile.getAbsoluteFile());
            object.put("mListener", this.listener == null ? "null" : "not null");
            object.put("mCancel", this.cancelled);
            object.put("mETagSp", this.etagPrefs == null ? "null" : "not null");

            object.put("mHttpResponseCode", this.responseCode);

            object.put("mOldETag", this.oldEtag);

            object.put("mCDNFileTotalLength", this.cdnFileLength);
            object.put("mTaskCompleted", this.taskCompleted);


        } catch (Exception e) {
            try {
                object.put("taskInfo", object.toString() + ExceptionUtils.getStackTraceString(e));
            } catch (JSONException ignored) {

            }
        }
        return object;
    }
}
