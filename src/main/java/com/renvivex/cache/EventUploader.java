/*
 * Uploads cached events in a loop driven by a ReportController. scheduleDelayed, sendNow and
 * submitFlush each claim a shared busy flag and then run a task on a single-thread scheduler that
 * tells the controller to start. The controller answers through onFailure with a result code and,
 * when data was read, the event strings. Read data is wrapped with cached device, app and network
 * fields and posted as JSON. A response code of 0 triggers submitFlush, which has the controller
 * delete the files it handed out and start on the next one.
 */
package com.renvivex.cache;

import android.content.Context;
import android.text.TextUtils;

import com.renvivex.core.FridaySettings;
import com.renvivex.app.AppContext;
import com.renvivex.app.ReportCallback;
import com.renvivex.app.ReportController;
import com.renvivex.core.util.AppInfo;
import com.renvivex.core.util.DeviceIdentifier;
import com.renvivex.core.util.Logger;
import com.renvivex.core.util.net.RequestQueue;
import com.renvivex.core.util.net.Requests;
import com.renvivex.core.util.net.RetryPolicy;
import com.renvivex.core.util.net.error.AuthFailureError;
import com.renvivex.core.util.net.error.RequestError;
import com.renvivex.core.util.net.request.JsonRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件发送
 */
public class EventUploader implements ReportCallback {

  // 成功返回
  private static final int CODE_OK = 0;

  /**
   * Keys read from the server's JSON reply; if code is absent, getInt throws and the reply is only
   * logged.
   */
  private static final String KEY_CODE = "code";
  private static final String KEY_MESSAGE = "message";

  // 延迟1000毫秒发送
  private static final int RETRY_DELAY_MS = 1 * 1000;
  /**
   * Default report URL, used only when FridaySettings.getReportUrl() returns null.
   */
  private static final String ENDPOINT = "https://api.example/friday/agent/api/app/v2/report";

  // 设备 信息缓存
  private static HashMap<String, String> cachedDeviceInfo = new HashMap<String, String>();
  // 应用 信息缓存
  private static HashMap<String, String> cachedAppInfo = new HashMap<String, String>();
  // 网络 信息缓存
  private static HashMap<String, String> cachedNetworkInfo = new HashMap<String, String>();

  /**
   * Sent as the Cookie header on every request through sessionId().
   */
  private static final String SESSION_COOKIE = "sessionId=1";
  private RequestQueue requestQueue;
  /**
   * Handle of the last scheduled or submitted task, kept so release can cancel it.
   */
  private Future pTask;
  private ScheduledExecutorService executor;
  /**
   * waitTask only starts the controller; sendTask first calls stop so the files handed out last
   * time are deleted before the next read.
   */
  private Runnable waitTask;
  private Runnable sendTask;
  private ReportController listener;

  // post 状态
  private boolean busy;
  /**
   * Besides the name, this flag picks crash rather than event settings for both the payload params
   * and the app id header.
   */
  private boolean debug;

  /**
   * The scheduler has one thread, so tasks run one after another; busy starts cleared so the first
   * trigger is accepted.
   */
  public EventUploader(ReportController listener, boolean debug) {
    this.debug = debug;
    requestQueue = RequestQueue.getInstance();
    this.listener = listener;
    executor = Executors.newSingleThreadScheduledExecutor();

    waitTask = new Runnable() {
      @Override public void run() {
        EventUploader.this.listener.start();
      }
    };

    sendTask = new Runnable() {
      @Override public void run() {
        EventUploader.this.listener.stop();
        EventUploader.this.listener.start();
      }
    };
    setBusy(false);
  }

  /**
   * 等待然后发送请求
   */
  public synchronized void scheduleDelayed() {
    // busy stays set from a trigger until onFailure reports no file or the request gets a response
    // or error, so triggers arriving in between are dropped.
    if (isBusy()) {
      return;
    }
    setBusy(true);
    // Only this path registers the callback; sendNow and submitFlush rely on it being set already,
    // because the controller's start returns without reading files while it has no callback.
    listener.setCallback(this);
    // listener.start runs about 1000 ms later on the scheduler thread.
    pTask = executor.schedule(waitTask, RETRY_DELAY_MS, TimeUnit.MILLISECONDS);
  }

  /**
   * 马上执行发送
   */
  public synchronized void sendNow() {
    if (isBusy()) {
      return;
    }
    setBusy(true);
    if (waitTask != null) {
      // Runs start at once on the scheduler thread; waitTask is null only after release.
      pTask = executor.submit(waitTask);
    }
  }

  /**
   * 清理已发送的文件后继续发送剩余数据
   */
  private synchronized void submitFlush() {
    // Callers must clear busy before calling, otherwise this returns at once and no next file is
    // read.
    if (isBusy()) {
      return;
    }
    setBusy(true);
    if (sendTask != null) {
      pTask = executor.submit(sendTask);
    }
  }


  /**
   * The lock is the class object, the same one buildPayload and release use, so every instance
   * shares it.
   */
  private void setBusy(boolean busyNow) {
    synchronized (EventUploader.class) {
      this.busy = busyNow;
    }
  }

  private boolean isBusy() {
    synchronized (EventUploader.class) {
      Logger.debug("post start=" + busy);
      return busy;
    }
  }

  /**
   * Clears busy, cancels the pending task (interrupting it if it is running) and shuts the
   * scheduler down to new work, then drops the references and empties the shared caches.
   */
  public void release() {
    setBusy(false);

    if (pTask != null) {
      pTask.cancel(true);
      pTask = null;
    }

    if (executor != null) {
      executor.shutdown();
      executor = null;
    }

    this.waitTask = null;
    this.sendTask = null;
    this.listener = null;
    this.requestQueue = null;

    // the caches are shared by every instance; buildPayload fills them under the same lock
    synchronized (EventUploader.class) {
      if(cachedDeviceInfo!=null){
        cachedDeviceInfo.clear();
      }

      if(cachedNetworkInfo!=null){
        cachedNetworkInfo.clear();
      }

      if(cachedAppInfo!=null){
        cachedAppInfo.clear();
      }
    }
  }

  /**
   * Receives every result from the controller, not only failures: DATA_READ carries the event
   * strings to post. Any other code is ignored and leaves busy set.
   */
  @Override public void onFailure(int resultCode, List<String> strs) {
    Logger.warn("resultCode|" + resultCode);
    // No file is left, so the loop stops until the next trigger.
    if (resultCode == ResultCode.RESULT_CODE_NO_FILE) {
      setBusy(false);
    } else if (resultCode == ResultCode.RESULT_CODE_1004 || resultCode
        == ResultCode.RESULT_CODE_EMPTY_FILE) {
      // For an empty file or code 1004, busy is cleared first so that submitFlush can run, delete
      // the file through stop and read the next one.
      setBusy(false);
      submitFlush();
    } else if (resultCode == ResultCode.RESULT_CODE_DATA_READ) {
      try {
        JSONObject jsonObject = buildBody(strs);
        JsonRequest jsonReq = buildRequest(jsonObject);
        // busy stays set until the response or error listener clears it.
        requestQueue.add(jsonReq);
      } catch (JSONException e) {
        // One line that is not valid JSON makes the whole file skipped. For example, with lines
        // ["{\"a\":1}", "bad"], parsing "bad" throws, no event is sent, and submitFlush deletes
        // the file.
        Logger.error("onResult", e);
        setBusy(false);
        submitFlush();
      }
    }
  }

  /**
   * Called when a cache or crash folder reaches its size limit; it starts an upload without the
   * one-second delay unless one is already running.
   */
  @Override public void onSuccess() {
    Logger.debug("data onFull");
    sendNow();
  }

  private JsonRequest buildRequest(JSONObject jsonObject) {
    Logger.debug("send body|" + jsonObject);
    // The URL is chosen per request: the settings URL if it is non-null, otherwise ENDPOINT.
    JsonRequest jsonReq =
        new JsonRequest(JsonRequest.Method.POST, FridaySettings.getReportUrl() != null ? FridaySettings.getReportUrl() : ENDPOINT, jsonObject, new Requests.ResponseListener<JSONObject>() {
          @Override public void onResponse(JSONObject response) {
            // Cleared before submitFlush below, which returns at once while busy is set.
            setBusy(false);
            if (response == null) {
              Logger.warn("onResponse response = null");
            } else {
              Logger.warn("onResponse|response|" + response.toString());
              try {
                int code = response.getInt(KEY_CODE);
                if (code == CODE_OK) {
                  // Only code 0 deletes the sent files, via sendTask, and moves on to the next
                  // file. Other codes and network errors keep the files for the next upload.
                  submitFlush();
                } else {
                  // getString throws when message is missing; the catch below then only logs it.
                  String message = response.getString(KEY_MESSAGE);
                  Logger.warn("onResponse|code:" + code + "|msg:" + message);
                }
              } catch (JSONException ex) {
                Logger.error("onResponse|JSONException", ex);
              }
            }
          }
        }, new Requests.ErrorListener() {
          @Override public void onErrorResponse(RequestError error) {
            // On a network or server error the files stay on disk; the next start clears the
            // consumed set and reads them again.
            setBusy(false);
            Logger.warn("onErrorResponse|Error:" + error.toString());
          }
        }) {
          // Headers are built each time the request asks for them, so X-Friday-Time holds the time
          // of that call.
          @Override public Map<String, String> getHeaders() throws AuthFailureError {
            Map<String, String> headers = buildHeaders(debug);
            Logger.debug("send header|" + headers);
            return headers;
          }
        };
    jsonReq.setRetryPolicy(new RetryPolicy(10000, 1, 1.0f));
    return jsonReq;
  }

  //{"$cp": {},"$sp": [{},{},{}] }
  private JSONObject buildBody(List<String> strs) throws JSONException {
    // Builds {"$cp": shared fields, "$sp": [events]}; two strings give an $sp array of two objects
    // in read order. Parsing throws at the first invalid string.
    Map<String, Object> jsonMap = new HashMap<String, Object>();
    JSONObject  cpPart = buildPayload(AppContext.getContext(), debug);
    final List<JSONObject> jsons = new ArrayList<JSONObject>(strs.size());
    for (String str : strs) {
      JSONObject eventJson = new JSONObject(str);
      jsons.add(eventJson);
    }
    JSONArray spPart = new JSONArray(jsons);
    jsonMap.put("$cp", cpPart);
    jsonMap.put("$sp", spPart);
    return new JSONObject(jsonMap);
  }

  /**
   * Being static synchronized, this locks EventUploader.class, the lock release takes to clear the
   * caches. Later putAll calls overwrite earlier keys, so settings params win over device, app and
   * network fields that share a key.
   */
  private static synchronized JSONObject buildPayload(Context context, boolean isCrash) {
    Map<String, String> params = new HashMap<String, String>();

    params.putAll(deviceInfo(context));
    params.putAll(appInfo(context));
    params.putAll(networkInfo(context));
    if (isCrash) {
      params.putAll(FridaySettings.getCrashParams());
    } else {
      params.putAll(FridaySettings.getEventParams());
    }

    return new JSONObject(params);
  }

  /**
   * Extra headers from settings are added last and replace any built-in header with the same name.
   */
  private static Map<String, String> buildHeaders(boolean isCrash) {
    Map<String, String> headers = new HashMap<String, String>();
    if (isCrash) {
      headers.put("X-Friday-Appid", FridaySettings.getCrashAppId());
    } else {
      headers.put("X-Friday-Appid", FridaySettings.getEventAppId());
    }
    headers.put("X-Friday-Time", Long.toString(System.currentTimeMillis()));
    headers.put("X-Friday-Ver", "0.1.11");
    headers.put("Cookie", sessionId());
    headers.putAll(FridaySettings.getExtraHeaders());
    return headers;
  }

  /**
   * 获取设备信息。
   */
  private static Map<String, String> deviceInfo(Context context) {
    // Filled only while empty; after release clears it, the next payload reads the device again.
    if (cachedDeviceInfo.size() == 0) {
      final Map<String, String> deviceInfo = DeviceIdentifier.getDeviceInfo();
      cachedDeviceInfo.put("device_model", deviceInfo.get("device_model"));
      cachedDeviceInfo.put("os", deviceInfo.get("os"));
      cachedDeviceInfo.put("os_version", deviceInfo.get("os_version"));
      cachedDeviceInfo.put("device_brand", deviceInfo.get("device_brand"));
      cachedDeviceInfo.put("cpu", DeviceIdentifier.getCpu());
      cachedDeviceInfo.put("res", DeviceIdentifier.getResolution(context));
      String[] countryLanguage = DeviceIdentifier.getCountryLanguage(context);
      // Element 0 is stored as country and element 1 as language.
      cachedDeviceInfo.put("country", countryLanguage[0]);
      cachedDeviceInfo.put("language", countryLanguage[1]);
    }
    return cachedDeviceInfo;
  }

  /**
   * 获取会话id
   */
  private static String sessionId() {
    return SESSION_COOKIE;
  }

  /**
   * 获取网络信息。
   */
  private static HashMap<String, String> networkInfo(Context context) {
    // Rebuilt on every call, unlike the device and app maps, so each upload carries the current
    // values.
    cachedNetworkInfo.clear();
    cachedNetworkInfo.put("mc", FridaySettings.getMc());
    cachedNetworkInfo.put("carrier", DeviceIdentifier.getCarrier(context));
    String[] access = DeviceIdentifier.getAccess(context);
    String accStr = access[0];
    // Null or empty access is stored as "".
    if (TextUtils.isEmpty(accStr)) {
      accStr = "";
    }
    cachedNetworkInfo.put("access", accStr);

    return cachedNetworkInfo;
  }

  /**
   * 获取应用信息。
   */
  private static HashMap<String, String> appInfo(Context context) {
    // Filled only while empty; the flavor key is left out when settings give no flavor.
    if (cachedAppInfo.size() == 0) {
      cachedAppInfo.clear();
      cachedAppInfo.put("version_code", String.valueOf(AppInfo.getVersionCode(context)));
      cachedAppInfo.put("package_name", context.getPackageName());
      cachedAppInfo.put("app_version", AppInfo.getVersionName(context));

      String flavor = FridaySettings.getFlavor();
      if (flavor != null) {
        cachedAppInfo.put("flavor", flavor);
      }
    }

    return cachedAppInfo;
  }
}
