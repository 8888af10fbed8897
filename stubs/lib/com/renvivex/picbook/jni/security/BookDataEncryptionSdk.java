package com.renvivex.picbook.jni.security;

/**
 * Stand-in for the native book-data decryption SDK (a JNI library that is not available here).
 * It decrypts nothing: every call answers that the SDK is unavailable.
 */
public final class BookDataEncryptionSdk {

    /** The code every call answers with. */
    public static final int CODE_UNAVAILABLE = -1;

    private BookDataEncryptionSdk() {
    }

    public static Result dataDecryption(String ciphertext) {
        return new Result(CODE_UNAVAILABLE, "book data decryption unavailable");
    }

    /** A call's answer: a code (0 would be success) and the plain text or an error message. */
    public static final class Result {
        private final int code;
        private final String message;

        Result(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
