/*
 * Reports the result of a report attempt, either success or a failure code with messages.
 * ResultCode holds the codes, and its private constructor throws.
 */
package com.renvivex.app;

import com.renvivex.core.FridayConstants;

import java.util.List;

public interface ReportCallback {

    void onSuccess();

    void onFailure(int code, List<String> msg);

    class ResultCode {

        private ResultCode() {
            throw new IllegalAccessError(FridayConstants.UTILITY_CLASS_MESSAGE);
        }

        public static final int RESULT_CODE_DATA_READ = 1001;

        public static final int RESULT_CODE_NO_FILE = 1002;

        public static final int RESULT_CODE_EMPTY_FILE = 1003;

        public static final int RESULT_CODE_1004 = 1004;
    }
}
