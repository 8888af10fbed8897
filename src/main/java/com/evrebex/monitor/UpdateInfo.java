/*
 * Carries the result of an update check as public fields and converts it to a JSON object with
 * camelCase keys.
 */
package com.evrebex.monitor;

import org.json.JSONObject;

public abstract class UpdateInfo {
    public String downloadUrl;
    public boolean hasUpdate;
    public String name;
    public String fileMd5;
    public String updateDesc;
    public long fileSize;
    public boolean isSilentDown;
    public boolean isForceUpdate;

    /**
     * Any exception discards the partly built object and returns an empty one instead of
     * propagating.
     */
    public JSONObject parseToJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("hasUpdate", hasUpdate);
            jsonObject.put("downloadUrl", downloadUrl);
            jsonObject.put("name", name);
            jsonObject.put("fileMd5", fileMd5);
            jsonObject.put("updateDesc", updateDesc);
            jsonObject.put("fileSize", fileSize);
            jsonObject.put("isSilentDown", isSilentDown);
            jsonObject.put("isForceUpdate", isForceUpdate);
        } catch (Exception e) {
            return new JSONObject();
        }
        return jsonObject;
    }
}
