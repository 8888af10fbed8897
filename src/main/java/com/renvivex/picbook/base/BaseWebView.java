/*
 * Wraps the Tencent X5 WebView with a progress bar, a network error page, a JS bridge and a file
 * chooser. The constructor adds both overlay views and installs two inner clients.
 * ProgressChromeClient animates the bar, forwards titles and stores file chooser callbacks.
 * PageClient intercepts navigation, runs a 15 second load timeout and reports errors. Loads go
 * through the overridden loadUrl, which may rewrite the URL and tell the JS subscriber. Events go
 * out through the optional WebCallback and the bridge helpers; the host Activity must forward
 * onActivityResult to handleFileChooserResult and call destroy so the timer stops.
 */
package com.renvivex.picbook.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.renvivex.mobile.h5.bridge.JSBridge;
import com.renvivex.mobile.h5.bridge.JsSubscriber;
import com.renvivex.mobile.util.DensityUtils;
import com.renvivex.mobile.util.StringUtil;
import com.renvivex.picbook.base.util.WebHelper;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基础网页
 */
public class BaseWebView extends WebView {

    private static final String logTag = "BaseWebView";

    /**
     * Counted from onPageStarted. If onPageFinished has not cancelled the timer by then, the error
     * view is shown.
     */
    private final static int pageTimeoutMillis = 15 * 1000;

    /**
     * Used as the action name of the event that notifyNetStatus builds.
     */
    public static final String netStatusKey = "netStatus";

    private JSBridge bridge;

    private ProgressBar progressBar;
    private boolean progressVisible = true;
    private View errorView;

    /**
     * Pending callback from the single-file openFileChooser path. It is held until
     * handleFileChooserResult answers it and sets it back to null.
     */
    private ValueCallback<Uri> fileCallback;
    /**
     * Pending callback from onShowFileChooser, answered and cleared the same way as fileCallback.
     */
    private ValueCallback<Uri[]> fileCallbacks;
    /**
     * When true, loadUrl passes every URL through WebHelper.getAppendUrl before loading it.
     */
    public boolean appendParams = true;
    /**
     * A one-shot flag: the next doUpdateVisitedHistory clears the history and resets it to false.
     */
    private boolean clearHistoryPending = false;

    private JsSubscriber jsCallback;

    /**
     * Kept so that destroy can cancel the load timeout it owns.
     */
    private PageClient pageClient;

    public BaseWebView(Context context) {
        this(context, null);
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Both overlay views are added as children before the clients are installed, so the first
        // onPageStarted already has a progress bar to show.
        initProgressBar(context);
        initErrorView(context);
        initWebView();
    }

    /**
     * Overrides must still assign pageClient, because destroy calls pageClient.cancelTimeout
     * without a null check.
     */
    protected void initWebView() {
        bridge = new JSBridge.JSBridgeBuilder(this).create();
        setWebChromeClient(new ProgressChromeClient());
        pageClient = new PageClient();
        setWebViewClient(pageClient);
    }

    @Override
    public void destroy() {
        // A load still running has its timeout cancelled, so it cannot reach the destroyed view.
        pageClient.cancelTimeout();
        super.destroy();
    }

    private void initProgressBar(Context context) {
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // Full width and 4 dp tall, converted to pixels for the current screen density.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(context, 4.0F));
        progressBar.setLayoutParams(layoutParams);
        Drawable drawable = context.getResources().getDrawable(R.drawable.progress_bar_green);
        progressBar.setProgressDrawable(drawable);
        addView(progressBar);
    }

    private void initErrorView(Context context) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        LayoutInflater inflater = LayoutInflater.from(context);
        errorView = inflater.inflate(R.layout.base_web_network_error_view, null);
        errorView.setLayoutParams(params);
        // Starts hidden. Only the timeout path shows it, and showProgress hides it again.
        errorView.setVisibility(GONE);
        addView(errorView);

        View buttonReload = errorView.findViewById(R.id.view_network_reload_button);
        buttonReload.setOnClickListener(this::onReloadClicked);
    }

    private void onReloadClicked(View view) {
        // Hides the error view and shows the bar before reloading, then tells webCallback so the
        // host can react.
        showProgress();
        reload();
        if (webCallback != null) {
            webCallback.onReload();
        }
    }

    /**
     * Gets the URL of each http load made from shouldOverrideUrlLoading through recordLoadedUrl.
     */
    private ArrayList loadedUrls = new ArrayList<String>();
    public void recordLoadedUrl(String url) {
        loadedUrls.add(url);
    }

    public void setJsCallback(JsSubscriber jsCallback) {
        // A null subscriber, or a missing bridge, leaves the stored subscriber unchanged.
        // Otherwise the subscriber is stored and passed to bridge.addJSActionSubscriber.
        if (bridge != null && jsCallback != null) {
            this.jsCallback = jsCallback;
            bridge.addJSActionSubscriber(this.jsCallback);
        }
    }

    public void handleFileChooserResult(int requestCode, int resultCode, Intent intent) {
        // Only RESULT_OK with request code 0, the code launchFileChooser uses, delivers a URI. A
        // missing intent gives null, or an array holding one null. RESULT_CANCELED answers both
        // callbacks with null whatever the request code. Any other result code leaves both
        // callbacks pending.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 0) {
                if (fileCallback != null) {
                    Uri uri = null;
                    if (intent != null) {
                        uri = intent.getData();
                    }
                    fileCallback.onReceiveValue(uri);
                    fileCallback = null;
                }
                if (fileCallbacks != null) {
                    Uri uri = null;
                    if (intent != null) {
                        uri = intent.getData();
                    }
                    fileCallbacks.onReceiveValue(new Uri[]{uri});
                    fileCallbacks = null;
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (fileCallback != null) {
                fileCallback.onReceiveValue(null);
                fileCallback = null;
            }
            if (fileCallbacks != null) {
                fileCallbacks.onReceiveValue(null);
                fileCallbacks = null;
            }
        }
    }

    @Override
    public void loadUrl(String url) {
        try {
            String modifyUrl = url;
            if (appendParams) {
                // With appendParams on, the URL is rewritten by WebHelper before loading, so the
                // page sees the rewritten form.
                modifyUrl = WebHelper.Companion.getAppendUrl(url);
            }
            // The subscriber is told about the load only when this view sits in a BaseWebActivity.
            if (getContext() != null && getContext() instanceof BaseWebActivity) {
                notifyUrlLoading(modifyUrl);
            }
            super.loadUrl(modifyUrl);
        } catch (Exception e) {
            Log.e(logTag, logTag, e);
            // On any exception the original URL is loaded unchanged. This includes the case where
            // super.loadUrl itself threw on the rewritten URL.
            super.loadUrl(url);
        }
    }

    private void notifyUrlLoading(String url) {
        // Sends {"type":10037,"extras":{"url":...}} as a string to the JS subscriber. Nothing
        // happens when no subscriber is set.
        JSONObject jsonObject = new JSONObject();
        try {
            // 10037 通知 h5 url loading
            jsonObject.put("type", 10037);
            JSONObject extras = new JSONObject();
            extras.put("url", url);
            jsonObject.put("extras", extras);
            if (jsCallback != null) {
                jsCallback.commonCallback(jsonObject.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public JSBridge getJsBridge() {
        return bridge;
    }

    /**
     * Takes effect at the next history update, for example right after a new page is loaded.
     */
    public void setNeedClearHistory(boolean need) {
        clearHistoryPending = need;
    }

    public void setH5NeedAppendParam(boolean needAppendParam) {
        this.appendParams = needAppendParam;
    }

    private void postShowError() {
        // Views may only be touched on the main thread. The timeout fires on the Timer's own
        // thread, so showError is posted to the main looper.
        new Handler(Looper.getMainLooper()).post(this::showError);
    }

    /**
     * Besides showing the error view, this also calls notifyError, so a timeout reaches
     * WebCallback.onError just as a load error does.
     */
    private void showError() {
        if (errorView != null) {
            errorView.setVisibility(View.VISIBLE);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        notifyError();
    }

    private void showProgress() {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        if (progressBar != null) {
            // Respects progressVisible, so a hidden bar stays hidden while the page loads.
            progressBar.setVisibility(progressVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * With false the loading progress bar stays hidden.
     */
    public void setProgressVisible(boolean visible) {
        progressVisible = visible;
        // Passing true only clears the flag's effect; the bar reappears at the next showProgress
        // or progress update.
        if (progressBar != null && !visible) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private class ProgressChromeClient extends WebChromeClient {
        private boolean progressDone = false;
        private int lastProgress = 0;
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (progressBar == null) return;
            // Read from the bar on each call, so each animation starts from the value currently
            // shown, including one an earlier animation is still moving.
            lastProgress = progressBar.getProgress();
            // Progress below 65 is raised to 65, so a page reporting 10 animates the bar straight
            // to 65.
            if (newProgress < 65) {
                newProgress = 65;
            }
            // progressDone lets the fade run once per load. A further report of 100 before the
            // fade ends just animates the bar to 100. It resets when the fade ends.
            if (newProgress >= 100 && !progressDone) {
                progressDone = true;
                progressBar.setProgress(newProgress);
                // The progress is read back after setting it, so the value passed is the bar's
                // clamped value; with the default maximum of 100 that is 100.
                finishProgress(progressBar.getProgress());
            } else {
                animateProgress(newProgress);
            }
        }

        private void animateProgress(int newProgress) {
            progressBar.setVisibility(progressVisible ? VISIBLE : GONE);
            // Animates the bar's progress property from the last shown value to the new one over
            // 700 ms, slowing down near the end.
            ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", lastProgress, newProgress);
            animation.setDuration(700);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.start();
        }

        /**
         * Over 1000 ms the bar fades out while it fills the rest of the way to 100. It is then
         * reset to 0, hidden and made opaque again for the next load.
         */
        private void finishProgress(final int newProgress) {
            ObjectAnimator alpha = ObjectAnimator.ofFloat(progressBar, "alpha", 1, 0);
            alpha.setDuration(1000);
            alpha.setInterpolator(new DecelerateInterpolator());
            alpha.addUpdateListener(animation -> updateProgressFrame(newProgress, animation));
            alpha.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progressBar.setProgress(0);
                    progressBar.setVisibility(GONE);
                    progressBar.setAlpha(1f);
                    progressDone = false;
                }
            });
            alpha.start();
        }

        private void updateProgressFrame(int newProgress, ValueAnimator animation) {
            float fraction = animation.getAnimatedFraction();
            // The bar moves from newProgress toward 100 in step with the fade. For example,
            // newProgress 80 at fraction 0.5 gives 80 + 20 × 0.5 = 90.
            int offset = 100 - newProgress;
            if (progressBar != null) {
                progressBar.setProgress((int) (newProgress + offset * fraction));
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Titles are passed to WebCallback.onTitleChanged through notifyTitle, which
            // subclasses may override.
            notifyTitle(title);
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            Log.d(logTag, "openFileChooser 3");
            // A newer request replaces any callback still pending, without answering the old one.
            fileCallback = valueCallback;
            launchFileChooser();
        }

        @Override
        public boolean onShowFileChooser(WebView view,
                                         ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            Log.d(logTag, "openFileChooser 4:" + filePathCallback.toString());
            fileCallbacks = filePathCallback;
            launchFileChooser();
            // Returning true tells the WebView that the app will answer filePathCallback later,
            // which handleFileChooserResult does.
            return true;
        }

        private void launchFileChooser() {
            // The Context is cast to Activity, so it must be an Activity. The result comes back
            // through that Activity's onActivityResult with request code 0.
            if (getContext() == null) return;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            ((Activity) getContext()).startActivityForResult(
                    Intent.createChooser(intent, "选择文件"), 0);
        }
    }

    /**
     * Only builds the app-to-JS event object for the action through the bridge; nothing is sent
     * until it is passed to sendBridgeMessage or sendBridgeEvent.
     */
    public JSONObject sendBridgeRequest(String actionName) {
        return bridge.buildAppToJsEvent(actionName);
    }

    public JSONObject sendBridgeCall(String actionName, JSONObject data) {
        return bridge.buildAppToJsEvent(actionName, data);
    }

    public void sendBridgeMessage(JSONObject jsonObject) {
        bridge.executeAppEventToH5(jsonObject);
    }

    public void sendBridgeEvent(JSONObject jsonObject) {
        bridge.executeAppEventToH5Safely(jsonObject);
    }

    /**
     * 通知 h5 当前网络状态
     */
    public void notifyNetStatus(int type) {
        try {
            // Expects the built event to hold a "params" object. If it is missing, getJSONObject
            // throws, and the exception is caught and logged without sending.
            JSONObject jsonObject = sendBridgeRequest(netStatusKey);
            jsonObject.getJSONObject("params").put("type", type);
            sendBridgeMessage(jsonObject);
        } catch (Exception e) {
            Log.e(logTag, e.getMessage());
        }
    }

    /**
     * Subclass hook, called on each page start before the timeout starts and the progress bar is
     * shown.
     */
    protected void onPageStartedHook(WebView webView, String url) {}

    private class PageClient extends WebViewClient {
        /**
         * Stops a second timer while one is pending. If onPageStarted fires twice, for example on
         * a redirect, the first deadline is kept.
         */
        private boolean timeoutActive = false;
        private Timer timeoutTimer;

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            // Clearing after the history update has recorded the new page leaves that page as the
            // only entry in the history.
            if (clearHistoryPending) {
                clearHistoryPending = false;
                clearHistory();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Returning true at the end means the WebView never navigates by itself. WeChat links
            // are opened through an external intent, and only if some app resolves it. http URLs
            // load through webView.loadUrl, which for this view goes through the overridden
            // loadUrl and its URL rewrite. Every other scheme is dropped.
            boolean shouldHandle = shouldHandleUrl(webView, url);
            if (!StringUtil.isBlank(url) && url.startsWith("weixin://")) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    if (intent.resolveActivity(webView.getContext().getPackageManager()) != null) {
                        getContext().startActivity(intent);
                    }
                } catch (Exception e) {
                    Log.e(logTag, e.getMessage());
                }
            } else if (shouldHandle && isHttpUrl(url)) {
                webView.loadUrl(url);
                recordLoadedUrl(url);
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            super.onPageStarted(webView, url, bitmap);
            onPageStartedHook(webView, url);
            // The timer starts before the bar is shown, so even a page that never reports progress
            // times out after pageTimeoutMillis.
            startTimeout();
            showProgress();
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            // Cancelling here keeps a finished page from being covered by the error view.
            cancelTimeout();
            notifyPageFinished(webView, url);
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            // Load and HTTP errors only notify webCallback; they do not show the error view.
            notifyError();
        }

        @Override
        public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
            notifyError();
        }

        @Override
        public void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse errorResponse) {
            notifyError();
        }

        private void startTimeout() {
            try {
                if (timeoutActive) return;
                // Each load creates a new Timer, and the cancel in cancelTimeout ends that timer's
                // thread.
                timeoutTimer = new Timer();
                timeoutTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        onTimeout();
                    }
                }, pageTimeoutMillis);
                timeoutActive = true;
            } catch (Exception e) {
                Log.e(logTag, logTag, e);
            }
        }

        private void cancelTimeout() {
            try {
                if (null != timeoutTimer) {
                    timeoutTimer.cancel();
                }
                // Reset even when no timer exists, so the next onPageStarted can start a fresh
                // one.
                timeoutActive = false;
            } catch (Exception e) {
                Log.e(logTag, logTag, e);
            }
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            if (BaseModuleConfig.isDevBuild()) {
                sslErrorHandler.proceed();
            } else {
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
            }
        }

        private boolean isHttpUrl(String url) {
            if (StringUtil.isBlank(url)) {
                return false;
            }
            // Any URL starting with "http" passes, and that prefix already covers every https URL.
            return url.startsWith("http") || url.startsWith("https");
        }

        /**
         * Runs on the Timer thread, so it only posts the error display to the main thread.
         */
        protected void onTimeout() {
            BaseWebView.this.postShowError();
        }
    }

    protected boolean shouldHandleUrl(WebView webView, String url) {
        return true;
    }

    private WebCallback webCallback;

    public void setOnWebCallback(WebCallback webCallback) {
        this.webCallback = webCallback;
    }

    /**
     * Protected, so subclasses can take over title handling; by default the title goes to
     * webCallback when one is set.
     */
    protected void notifyTitle(String title) {
        if (webCallback != null) {
            webCallback.onTitleChanged(title);
        }
    }

    protected void notifyPageFinished(WebView webView, String url) {
        if (webCallback != null) {
            webCallback.onPageFinished();
        }
    }

    protected void notifyError() {
        if (webCallback != null) {
            webCallback.onError();
        }
    }

    /**
     * Listener set through setOnWebCallback. Its methods are called from page finish, title
     * changes, errors or timeout, and the reload button.
     */
    public interface WebCallback {
        void onPageFinished();
        void onTitleChanged(String title);
        void onError();
        void onReload();
    }
}
