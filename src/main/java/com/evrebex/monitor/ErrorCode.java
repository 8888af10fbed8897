/*
 * Lists the 16 reasons a download can fail, each with a fixed numeric code that MonitorReporter
 * records as status_code and a short message that DownloadTask passes to the listener.
 */
package com.evrebex.monitor;

/**
 * Why a download failed; the code goes to the listener and the monitor report.
 */
public enum ErrorCode {
    /**
     * The codes run from 1 to 16 without repeats, so a code alone identifies the reason in the
     * monitor records.
     */
    PARAM_NULL(1, "parameter is null"),
    HANDLER_IS_NULL(2, "handler is null"),
    DELETE_LOCAL_FILE_FAIL(3, "local file cannot be deleted"),
    MKDIR_FAILURE(4, "download folder cannot be made"),
    CREATE_FILE_FAILURE(5, "download file cannot be created"),
    File_CANNOT_READ(6, "download file cannot be read"),
    FILE_CANNOT_WRITE(7, "download file cannot be written"),
    SPACE_NOT_ENOUGH(8, "not enough free space"),
    NETWORK_ERROR(9, "network error"),
    CDN_FILE_ERROR(10, "file on the server does not match the update"),
    UNKNOWN_ERROR(11, "unknown error"),
    LOCAL_FILE_INVALID(12, "downloaded file is invalid"),
    PAUSE(13, "download paused"),
    RENAME_FAILURE(14, "downloaded file cannot be renamed"),
    HTTP_CODE_ERROR(15, "unexpected HTTP status"),
    ALREADY_DOWNLOADING(16, "a download is already running");

    private final int mCode;
    private final String mMessage;

    ErrorCode(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }
}
