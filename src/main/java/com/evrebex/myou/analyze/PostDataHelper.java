/*
 * Builds the JSON payload and the POST request that send collected analytics events to the server.
 * getPostRequest sets the crypto keys first, then createPostObject combines a header, a body of
 * events grouped by type, and a launch array pairing past session ids with their start times. The
 * header merges cached device and app info, freshly read network info, and custom parameters set
 * by callers. AnalyzeConfig.isEncrypt() picks both the URL and whether the payload is sent as is
 * or wrapped as an encrypted "data" field. Custom header values live in static state and apply to
 * every later request.
 */
package com.evrebex.myou.analyze;

import android.content.Context;
import android.text.TextUtils;

import com.evrebex.common.CryptoUtil;
import com.evrebex.util.ApkUtil;
import com.evrebex.util.DeviceInfoUtil;
import com.evrebex.util.FileMd5Verifier;
import com.evrebex.util.LogUtil;
import com.evrebex.util.net.RetryPolicy;
import com.evrebex.util.net.Response;
import com.evrebex.util.net.error.AuthFailureError;
import com.evrebex.util.net.error.RequestError;
import com.evrebex.util.net.request.JsonRequest;
import com.evrebex.myou.MengYouConfig;
import com.evrebex.myou.PrefsUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostDataHelper {
    /**
     * Device and app info are filled on first use and then reused for the life of the process;
     * network info is refilled on every request.
     */
    private static HashMap<String, String> sDeviceInfo = new HashMap<String, String>();
    private static HashMap<String, String> sNetworkInfo = new HashMap<String, String>();
    private static HashMap<String, String> sApplicationInfo = new HashMap<String, String>();

    private static SimpleDateFormat sSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Header entries set by callers, merged last so they override any built-in header key with the
     * same name.
     */
    private static Map<String, String> customHeadParams = new HashMap<String, String>();

    private static HashMap<String, String> getDeviceInfo(Context context) {
        // The fill runs only when the cache is empty, so values read on the first call stay fixed
        // for later requests.
        if (sDeviceInfo.size() == 0) {
            sDeviceInfo.clear();
            HashMap<String, String> properties = DeviceInfoUtil.getDeviceProperties();
            sDeviceInfo.put("device_model", properties.get("device_model"));
            sDeviceInfo.put("os", properties.get("os"));
            sDeviceInfo.put("os_version", properties.get("os_version"));
            sDeviceInfo.put("device_board", properties.get("device_board"));
            sDeviceInfo.put("device_brand", properties.get("device_brand"));
            sDeviceInfo.put("device_manutime", properties.get("device_manutime"));
            sDeviceInfo.put("device_manuid", properties.get("device_manuid"));
            sDeviceInfo.put("device_name", properties.get("device_name"));
            int timezoneOffset = DeviceInfoUtil.getTimezoneOffset(context);
            // Positive offsets get an explicit sign and others keep their own: 8 gives "+8", -5
            // gives "-5", 0 gives "0".
            String timezoneString = timezoneOffset + "";
            if (timezoneOffset > 0) {
                timezoneString = "+" + timezoneString;
            }
            sDeviceInfo.put("timezone", timezoneString);
            sDeviceInfo.put("cpu", DeviceInfoUtil.getCpuInfo());
            String deviceId = MengYouConfig.getDeviceId(context);
            sDeviceInfo.put("device_id", deviceId);
            sDeviceInfo.put("resolution", DeviceInfoUtil.getResolution(context));
            sDeviceInfo.put("deviceid_md5", FileMd5Verifier.md5(deviceId));
            // Index 0 holds the country and index 1 the language.
            String[] countryLanguage = DeviceInfoUtil.getCountryAndLanguage(context);
            sDeviceInfo.put("country", countryLanguage[0]);
            sDeviceInfo.put("language", countryLanguage[1]);
        }
        return sDeviceInfo;
    }

    private static HashMap<String, String> getNetworkInfo(Context context) {
        // Cleared and rebuilt on each call so carrier and access type reflect the moment the
        // request is built.
        sNetworkInfo.clear();
        sNetworkInfo.put("mc", MengYouConfig.getDeviceMac(context));
        String carrier = DeviceInfoUtil.getCarrier(context);
        sNetworkInfo.put("carrier", carrier);
        String[] networkin = DeviceInfoUtil.getNetworkAccessInfo(context);
        // A null or empty access entry is sent as "" rather than left out.
        String access = TextUtils.isEmpty(networkin[0]) ? "" : networkin[0];
        sNetworkInfo.put("access", access);
        String accessSubtype = TextUtils.isEmpty(networkin[1]) ? "" : networkin[1];
        sNetworkInfo.put("access_subtype", accessSubtype);
        return sNetworkInfo;
    }

    private static HashMap<String, String> getApplicationInfo(Context context) {
        // The same fill-once rule as the device info.
        if (sApplicationInfo.size() == 0) {
            sApplicationInfo.clear();
            sApplicationInfo.put("appkey", MengYouConfig.getAppKey(context));
            sApplicationInfo.put("version_code", ApkUtil.getVersionCode(context) + "");
            sApplicationInfo.put("package_name", context.getPackageName());
            sApplicationInfo.put("app_version", ApkUtil.getVersionName(context));
            sApplicationInfo.put("sdk_type", "Android");
            sApplicationInfo.put("sdk_version", "1.0");
        }
        return sApplicationInfo;
    }

    private static JSONObject createHeaderObject(Context context) {
        HashMap<String, String> headInfo = new HashMap<String, String>();
        // Merge order settles duplicate keys: application info overrides device info, network info
        // overrides both, and custom parameters override everything.
        headInfo.putAll(getDeviceInfo(context));
        headInfo.putAll(getApplicationInfo(context));
        headInfo.putAll(getNetworkInfo(context));
        if (customHeadParams != null && !customHeadParams.isEmpty()) {
            headInfo.putAll(customHeadParams);
        }
        JSONObject headerObject = new JSONObject(headInfo);
        return headerObject;
    }

    private static JSONObject createBodyObject(Map<String, List<IBaseEvent>> eventList) {
        // A null map yields an empty body object rather than an error.
        if (eventList == null)
            return new JSONObject();
        JSONObject bodyObject = new JSONObject();
        try {
            for (Map.Entry<String, List<IBaseEvent>> entry : eventList.entrySet()) {
                // The cast requires each value to be an ArrayList; any other List implementation
                // throws ClassCastException here.
                ArrayList<IBaseEvent> list = (ArrayList<IBaseEvent>) entry.getValue();
                // Each group is keyed by its first event's JSON name, so empty groups are skipped,
                // and when two groups share a name only the one iterated last remains.
                if (list != null && list.size() > 0)
                    bodyObject.put(list.get(0).getJsonName(), createEventArray(list));
            }
        } catch (JSONException e) {
            LogUtil.e("Parse json object exception");
        }
        return bodyObject;
    }

    private static JSONArray createEventArray(ArrayList<IBaseEvent> list) {
        JSONArray eventArray = new JSONArray();
        // Events keep their list order, and each one serializes itself through parseToJSONObject.
        for (IBaseEvent event : list) {
            eventArray.put(event.parseToJSONObject());
        }
        return eventArray;
    }

    private static JSONArray createLaunchArray(Context context, Set<StringBuilder> sessionIds, Set<StringBuilder> datetimes) {
        JSONArray launchArray = new JSONArray();
        PrefsUtil.getGeneralPreference(context);
        // Ids and datetimes are paired by position, walking both sets in step, so the two sets'
        // iteration orders must line up. The walk stops at the shorter set and drops any unmatched
        // extras.
        Iterator<StringBuilder> sessionIterator = sessionIds.iterator();
        Iterator<StringBuilder> datetimeIterator = datetimes.iterator();
        while (sessionIterator.hasNext() && datetimeIterator.hasNext()) {
            String sessionId = sessionIterator.next().toString();
            String datetime = datetimeIterator.next().toString();
            // 如果session或时间为空，则不发送该条数据
            if (!"empty".equals(sessionId) && !"empty".equals(datetime)) {
                JSONObject launchObj = new JSONObject();
                try {
                    // The object is added before it is filled; the array holds the reference, so
                    // the fields set afterwards still appear in the output.
                    launchArray.put(launchObj);
                    launchObj.put("session_id", sessionId);
                    launchObj.put("datetime", datetime);
                } catch (JSONException e) {
                    LogUtil.e("Parse json object exception");
                }
            }
        }
        return launchArray;
    }

    private static JSONObject createPostObject(Context context, Map<String, List<IBaseEvent>> eventList, Set<StringBuilder> sessionIds, Set<StringBuilder> datetimes) {
        JSONObject postObject = new JSONObject();
        JSONObject encryptedObject = new JSONObject();
        try {
            // On a JSONException the remaining steps are skipped, and the partly built object is
            // still returned.
            postObject.put("header", createHeaderObject(context));
            postObject.put("body", createBodyObject(eventList));
            postObject.put("launch", createLaunchArray(context, sessionIds, datetimes));
            // The encrypted form is built on every call, even when the flag below selects the
            // plain payload.
            encryptedObject.put("data", CryptoUtil.encrypt(postObject.toString()));
        } catch (JSONException e) {
            LogUtil.e("Parse json object exception");
        }
        if (AnalyzeConfig.isEncrypt()) {
            // The whole payload is logged at debug level.
            LogUtil.d("http send:" + encryptedObject.toString());
            return encryptedObject;
        } else {
            LogUtil.d("http send:" + postObject.toString());
            return postObject;
        }
    }

    /**
     * Shifts selected characters by the upper-to-lower case offset and, for strings of 7 or more
     * characters, overwrites index 4 with '0'. For example, "ABCDEFG" becomes "AbCD0fg". Shorter
     * strings get indexes 1 to 4 shifted instead, so any input under 5 characters throws
     * StringIndexOutOfBoundsException.
     */
    private static String changeKey(String str) {
        StringBuilder sb = new StringBuilder(str);
        if (str.length() >= 7) {
            sb.setCharAt(1, (char) (sb.charAt(1) - 'A' + 'a'));
            sb.setCharAt(4, (char) ('0'));
            sb.setCharAt(5, (char) (sb.charAt(5) - 'A' + 'a'));
            sb.setCharAt(6, (char) (sb.charAt(6) - 'A' + 'a'));
        } else {
            for (int i = 1; i <= 4; i++) {
                sb.setCharAt(i, (char) (sb.charAt(i) - 'A' + 'a'));
            }
        }
        return sb.toString();
    }

    static JsonRequest getPostRequest(Context context, Map<String, List<IBaseEvent>> eventList, Set<StringBuilder> sessionIds, Set<StringBuilder> datetimes) {
        // The keys must be set before createPostObject runs below, because the encrypted payload
        // is produced while the request is being built.
        CryptoUtil.setAppId(changeKey("YOUR_APP_ID"));
        CryptoUtil.setSecret(changeKey("YOUR_SECRET"));
        // Reads the same flag as createPostObject, so the URL matches the payload form.
        final String POST_URL = AnalyzeConfig.isEncrypt() ? AnalyzeConfig.POST_URL_ENCRYPT : AnalyzeConfig.POST_URL_NONENCRYPT;
        JsonRequest jsonPostRequest = new JsonRequest(JsonRequest.Method.POST, POST_URL,
                createPostObject(context, eventList, sessionIds, datetimes), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // Successful responses are ignored; nothing is parsed.
                return;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(RequestError volleyError) {
                // Failures are only logged; nothing here queues the events again.
                LogUtil.e("http error: " + volleyError);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // This override does not call the superclass, so getHeaders yields only this API
                // marker header.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("x-mengyou-api", "android_app");
                return headers;
            }

            /**
             * Returns the content type of the POST or PUT body.
             */
            @Override
            public String getBodyContentType() {
                // The charset comes from getParamsEncoding rather than being fixed.
                return "application/json; charset=" + getParamsEncoding();
            }
        };
        jsonPostRequest.setRetryPolicy(new RetryPolicy(10000, 1, 1.0f));
        return jsonPostRequest;
    }

    public static void setCustomHeadParam(String key, String value) {
        // The null check recreates the map if it is missing; entries persist across requests until
        // a later call overwrites the same key.
        if (customHeadParams == null) {
            customHeadParams = new HashMap<String, String>();
        }
        customHeadParams.put(key, value);
    }

    public static void setOSVersion(String osVersion) {
        if (customHeadParams == null) {
            customHeadParams = new HashMap<String, String>();
        }
        // Stored under its own key, so the device's os_version is still sent alongside it.
        customHeadParams.put("custom_os_version", osVersion);
    }

    public static void setDeviceModel(String deviceModel) {
        if (customHeadParams == null) {
            customHeadParams = new HashMap<String, String>();
        }
        // Kept apart from device_model in the same way, so both keys appear in the header.
        customHeadParams.put("custom_device_model", deviceModel);
    }

}
