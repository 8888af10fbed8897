/*
 * Builds the JSON parts of a download failure report, one static method each: the update's own
 * JSON from UpdateInfo, the names of the network interfaces that are up, and the state of a local
 * file.
 */
package com.evrebex.monitor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * State attached to a download failure report: the update's file, the network interfaces, the local file.
 */
public class DiagnosticInfo {

    public static JSONObject getCdnInfo(UpdateInfo updateInfo) {
        // A null update gives an empty object, so the report still holds this part.
        return updateInfo == null ? new JSONObject() : updateInfo.parseToJSON();
    }

    public static JSONObject getNetworkInfo() {
        // Any exception, such as one from listing the interfaces, is swallowed and leaves the
        // object without "interfacesUp".
        JSONObject object = new JSONObject();
        try {
            JSONArray up = new JSONArray();
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (ni.isUp()) {
                    up.put(ni.getName());
                }
            }
            object.put("interfacesUp", up);
        } catch (Exception ignored) {
        }
        return object;
    }

    public static JSONObject getFileInfo(File file) {
        // A null file gives an empty object; for a missing file "exists" is false and "length" is
        // 0, as File.length gives.
        JSONObject object = new JSONObject();
        if (file != null) {
            try {
                object.put("path", file.getAbsolutePath());
                object.put("exists", file.exists());
                object.put("length", file.length());
                object.put("canRead", file.canRead());
                object.put("canWrite", file.canWrite());
            } catch (JSONException ignored) {
            }
        }
        return object;
    }
}
