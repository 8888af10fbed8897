/*
 * Fetches update information by HTTP GET on an AsyncTask and reports one outcome to an
 * OnResponseListener. send starts a RequestTask, whose background step connects, sorts the status
 * by its hundreds digit and reads the body, keeping an Update, a MengYouError or a timeout flag in
 * task fields. onPostExecute then reads those fields on the UI thread and calls the listener.
 */
package com.evrebex.myou.update.net;

import android.os.AsyncTask;

import com.evrebex.util.ExceptionUtils;
import com.evrebex.util.LogUtil;
import com.evrebex.myou.update.model.MengYouError;
import com.evrebex.myou.update.model.Update;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

public class UpdateInfoRequest {

    private final static String TAG = "UpdateInfoRequest";
    //设置连接主机超时(单位：毫秒)
    private final static int TIME_OUT_CONNECT = 15 * 1000;
    //设置从主机读取数据超时(单位：毫秒)
    private final static int TIME_OUT_READ = 10 * 1000;
    //设置请求方式,默认为GET
    private final static String REQUEST_METHOD = "GET";

    private OnResponseListener mResponseListener;

    public UpdateInfoRequest(OnResponseListener listener) {
        mResponseListener = listener;
    }

    /**
     * Each call builds a new RequestTask because an AsyncTask can run only once; overlapping calls
     * all report to the same listener.
     */
    public void send(URL url) {
        RequestTask requestTask = new RequestTask();
        requestTask.execute(url);
    }

    /**
     * 请求返回 回调观察者
     */
    public interface OnResponseListener {

        public void onResponse(Update update);

        public void onErrorResponse(MengYouError error);

        public void onTimeout();
    }

    /**
     * Decodes the body as UTF-8 until read returns -1. A read that fails (a timeout, a reset) is
     * logged and thrown on, so a broken body is never taken for the whole one.
     */
    private String readStream(InputStream inputStream) throws IOException {
        Reader reader = null;
        StringBuilder sb = new StringBuilder();
        int len = -1;
        char[] temp = new char[1024];
        try {
            reader = new InputStreamReader(inputStream, "UTF-8");
            // read returns -1 only at end of stream; a zero-length read appends nothing and the
            // loop continues.
            while ((len = reader.read(temp, 0, temp.length)) >= 0) {
                sb.append(temp, 0, len);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    private class RequestTask extends AsyncTask<URL, String, Object> {


        /**
         * Filled by doInBackground and read by onPostExecute; each run sets at most one of them,
         * and if none is set no callback fires.
         */
        private Update mUpdate;
        private MengYouError mMengyouError;
        private boolean mIsTimeout;

        @Override
        protected Object doInBackground(URL... params) {
            InputStream is = null;
            int httpCode = -1;
            String content = "";
            try {
                // Only the first URL is used; send always passes exactly one.
                URL url = params[0];
                LogUtil.i("request : \n " + url);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setReadTimeout(TIME_OUT_READ);
                connection.setConnectTimeout(TIME_OUT_CONNECT);
                connection.setRequestMethod(REQUEST_METHOD);
                connection.setDoInput(true);
                connection.connect();
                httpCode = connection.getResponseCode();
                LogUtil.i("responseCode" + httpCode);
                // Groups status codes by hundreds digit: 200 gives 2 and is parsed as an Update,
                // 404 gives 4 and is parsed as a MengYouError, while 302 or 500 fall to default
                // with the status and an empty message.
                switch (httpCode / 100) {
                    case 2:
                        is = new BufferedInputStream(connection.getInputStream());
                        content = readStream(is);
                        try {
                            // A body that is not valid JSON for Update becomes a MengYouError
                            // holding the status code and the raw body.
                            mUpdate = new Gson().fromJson(content, Update.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            mMengyouError = new MengYouError(httpCode, content);
                        }
                        break;
                    case 4:
                        is = new BufferedInputStream(connection.getErrorStream());
                        content = readStream(is);
                        try {
                            mMengyouError = new Gson().fromJson(content, MengYouError.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            mMengyouError = new MengYouError(httpCode, content);
                        }
                        break;
                    default:
                        mMengyouError = new MengYouError(httpCode, "");
                        break;
                }
            } catch (IllegalStateException e) {
                LogUtil.e("IllegalStateException"+ExceptionUtils.getStackTraceString(e));
                mMengyouError = new MengYouError(-1, "IllegalStateException");
            } catch (SocketTimeoutException e) {
                LogUtil.e("IllegalStateException"+ExceptionUtils.getStackTraceString(e));
                e.printStackTrace();
                mIsTimeout = true;
            } catch (MalformedURLException e) {
                LogUtil.e("IllegalStateException"+ExceptionUtils.getStackTraceString(e));
                mMengyouError = new MengYouError(-1, "MalformedURLException");
            } catch (IOException e) {
                LogUtil.e("IllegalStateException"+ExceptionUtils.getStackTraceString(e));
                mMengyouError = new MengYouError(-1, "IOException");
            } finally {
                // Logs in every case, showing -1 and an empty body when the connection failed
                // before any response.
                LogUtil.i("response : \n httpCode=" + httpCode + ", content=" + content);
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(mUpdate);
            if (mResponseListener != null) {
                // Checks an update first, then an error, then a timeout; with a null listener the
                // outcome is dropped.
                if (mUpdate != null) {
                    mResponseListener.onResponse(mUpdate);
                } else if (mMengyouError != null) {
                    mResponseListener.onErrorResponse(mMengyouError);
                } else if (mIsTimeout) {
                    mResponseListener.onTimeout();
                }
            }
        }
    }
}
