package com.evrebex.util;

public class ShellUtil {

    /**
     * Runs the command and waits for it; its exit code, or -1 when it could not run.
     */
    public static int execute(String[] command) {
        try {
            return Runtime.getRuntime().exec(command).waitFor();
        } catch (Exception e) {
            LogUtil.e(ExceptionUtils.getStackTraceString(e));
            return -1;
        }
    }
}
