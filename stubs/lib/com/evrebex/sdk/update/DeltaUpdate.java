package com.evrebex.sdk.update;

import io.sigpipe.jbsdiff.ui.FileUI;

import java.io.File;

/**
 * Stands in for the MengYou SDK's DeltaUpdate, whose bspatch is a native (JNI) library that is not served:
 * the same patch (bsdiff format) applied by the served pure-Java io.sigpipe:jbsdiff.
 */
public class DeltaUpdate {

    /**
     * Writes newApk = oldApk + patch; 0 on success, -1 on a failure.
     */
    public static int bspatch(String oldApk, String newApk, String patch) {
        try {
            FileUI.patch(new File(oldApk), new File(newApk), new File(patch));
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }
}
