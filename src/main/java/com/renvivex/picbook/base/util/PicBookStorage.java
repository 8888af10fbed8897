/*
 * Lazily created singleton that lays out two directory trees. init builds per-type folders under a
 * storage base plus /Android/data/<package>/, then calls createDirectories, which builds the
 * PicBook tree under the external storage root. The getters for the image, voice, file, crash and
 * chat folders return null until init has run. The PicBook path getters recompute their strings on
 * every call and do not depend on init.
 */
package com.renvivex.picbook.base.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public final class PicBookStorage {
    public static final String ROOT_DIR_NAME = "/PicBook";
    public static final String CHAT_DIR_NAME = "/chat/";
    public static final String IMAGE_DIR_NAME = "/image/";
    public static final String CACHE_DIR_NAME = "/cache/";
    public static final String VOICE_DIR_NAME = "/voice/";
    public static final String FILE_DIR_NAME = "/file/";
    public static final String VIDEO_DIR_NAME = "/video/";
    public static final String LOG_DIR_NAME = "/log/";
    public static final String CRASH_DIR_NAME = "/crash/";
    public static final String AUDIO_DIR_NAME = "/audio/";

    private static PicBookStorage instance;

    private File imageDir = null;//图片目录
    private File voiceDir = null;//音频目录
    private File chatDir = null;//聊天目录
    private File videoDir = null;//视频目录
    private File fileDir;
    private File crashDir = null;

    /**
     * Set at the start of init; every build method appends to it, so init must set it before any
     * of them run.
     */
    private static String appDataPath;
    /**
     * Cached only when external storage is missing and the app files dir is used instead.
     */
    private static File externalBaseDir;
    private PicBookStorage() {

    }

    public static PicBookStorage getInstance() {
        if (instance == null) {
            instance = new PicBookStorage();
        }
        return instance;
    }

    /**
     * 初始化应用的启动目录，包含图片目录、语音目录、视频目录、聊天目录等等
     */
    public void init(Context context) {
        // Example: package com.example.app gives "/Android/data/com.example.app/". Each build
        // method then adds "/image/" or a similar folder; java.io.File collapses the doubled
        // slash.
        appDataPath = "/Android/data/" + context.getPackageName() + "/";
        voiceDir = buildVoiceDir(context);
        if (!voiceDir.exists()) {
            // mkdirs also creates missing parents. Its result is ignored, so a failed creation
            // only shows up when the folder is later used.
            voiceDir.mkdirs();
        }
        imageDir = buildImageDir(context);
        if (!imageDir.exists()) {
            imageDir.mkdirs();
        }
        chatDir = buildChatDir(context);
        if (!chatDir.exists()) {
            chatDir.mkdirs();
        }
        videoDir = buildVideoDir(context);
        if (!videoDir.exists()) {
            videoDir.mkdirs();
        }
        fileDir = buildFileDir(context);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }

        crashDir = buildCrashDir(context);
        if (!crashDir.exists()) {
            crashDir.mkdirs();
        }
        // Runs after the per-type folders, building the separate PicBook tree.
        createDirectories();
    }

    public File getImageDir() {
        return imageDir;
    }

    public File getVoiceDir() {
        return voiceDir;
    }

    public File getFileDir() {
        return fileDir;
    }

    public File getCrashDir() {
        return crashDir;
    }

    public File getChatDir() {

        return chatDir;
    }

    // Uses external storage when present, otherwise falls back to the app's files dir.
    private static File getStorageBase(Context context) {
        // When external storage exists it is returned without being stored, so Environment is
        // asked again on every call. Once the files-dir fallback is cached, it is kept even if
        // external storage appears later.
        if (externalBaseDir == null) {
            File externalDir = Environment.getExternalStorageDirectory();
            if (externalDir.exists()) {
                return externalDir;
            }
            externalBaseDir = context.getFilesDir();
        }
        return externalBaseDir;
    }

    private static File buildImageDir(Context context) {
        String imageDirPath = appDataPath + "/image/";
        // The absolute-looking child path is joined under the base. Example: base
        // /storage/emulated/0 gives /storage/emulated/0/Android/data/<package>/image.
        return new File(getStorageBase(context), imageDirPath);
    }

    private static File buildVoiceDir(Context context) {
        String voiceDirPath = appDataPath + "/voice/";
        return new File(getStorageBase(context), voiceDirPath);
    }

    private static File buildFileDir(Context context) {
        String fileDir = appDataPath + "/file/";
        return new File(getStorageBase(context), fileDir);
    }

    private static File buildVideoDir(Context context) {
        String videoDirPath = appDataPath + "/video/";
        return new File(getStorageBase(context), videoDirPath);
    }

    private static File buildChatDir(Context context) {
        String chatDirPath = appDataPath + "/chat/";
        return new File(getStorageBase(context), chatDirPath);
    }

    private static File buildCrashDir(Context context) {
        String crashDirPath = appDataPath + "/crash/";
        return new File(getStorageBase(context), crashDirPath);
    }

    /**
     * Returns the external storage path when it is mounted, otherwise that path's parent. Example:
     * /storage/emulated/0 unmounted gives /storage/emulated.
     */
    public static String getExternalRoot() {
        if (isExternalMounted()) {
            return Environment.getExternalStorageDirectory().getPath();
        }

        return Environment.getExternalStorageDirectory().getParentFile().getPath();
    }

    public static boolean isExternalMounted() {
        return TextUtils.equals(Environment.MEDIA_MOUNTED, Environment.getExternalStorageState());
    }

    public void createDirectories() {
        // The PicBook root must exist before the next three calls, because mkdir creates only the
        // last folder. The audio folder uses mkdirs and would create the root anyway.
        ensurePicBookDir();
        ensureImageDir();
        ensureCacheDir();
        ensureVideoDir();
        ensureAudioDir();
    }

    private void ensurePicBookDir() {
        File folder = new File(getExternalRoot() + PicBookStorage.ROOT_DIR_NAME);
        if (!folder.exists()) {
            //noinspection ResultOfMethodCallIgnored
            folder.mkdir();
        }
    }

    private void ensureImageDir() {
        File folder = new File(getImagePath());
        if (!folder.exists()) {
            //noinspection ResultOfMethodCallIgnored
            folder.mkdir();
        }
    }

    private void ensureCacheDir() {
        File folder = new File(getCachePath());
        if (!folder.exists()) {
            //noinspection ResultOfMethodCallIgnored
            folder.mkdir();
        }
    }

    private void ensureVideoDir() {
        File folder = new File(getVideoPath());
        if (!folder.exists()) {
            //noinspection ResultOfMethodCallIgnored
            folder.mkdir();
        }
    }

    private void ensureAudioDir() {
        File folder = new File(getAudioPath());
        if (!folder.exists()) {
            //noinspection ResultOfMethodCallIgnored
            folder.mkdirs();
        }
    }

    public String getPicBookPath() {
        // Recomputed on each call, so the result follows the current mount state.
        return getExternalRoot() + PicBookStorage.ROOT_DIR_NAME;
    }

    public String getImagePath() {
        // The folder constants start and end with "/", so the result looks like
        // "<root>/PicBook/image/".
        return getExternalRoot() + PicBookStorage.ROOT_DIR_NAME + IMAGE_DIR_NAME;
    }

    public String getCachePath() {
        return getExternalRoot() + PicBookStorage.ROOT_DIR_NAME + CACHE_DIR_NAME;
    }

    public static String getLogPath() {
        return getExternalRoot() + PicBookStorage.ROOT_DIR_NAME + LOG_DIR_NAME;
    }

    public String getVideoPath() {
        return getExternalRoot() + PicBookStorage.ROOT_DIR_NAME + VIDEO_DIR_NAME;
    }

    public String getAudioPath() {
        return getExternalRoot() + PicBookStorage.ROOT_DIR_NAME + AUDIO_DIR_NAME;
    }
}
