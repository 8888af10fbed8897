/*
 * Base activity for pages shown in a BaseWebView that the subclass supplies through getWebView.
 * onCreate hides the navigation bar and sets a layout whose container later receives views from
 * addContentView. onStart and onStop tell the page about foreground and background through the
 * bridge. The back key either goes to the page, once the page has asked for it through the
 * H5BackListener, or steps back through web history before finishing or moving the task back. File
 * chooser results and destroy are passed on to the web view.
 */
package com.renvivex.picbook.base;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.renvivex.mobile.h5.callback.H5BackListener;

import org.json.JSONObject;

public abstract class BaseWebActivity extends BaseNavigationBarActivity {

    private static final String TAG = "BaseWebActivity";

    private LinearLayout contentLayout;

    /**
     * Set by the page through onWebBackSwitch. While it is true, the back key is sent to the page
     * as a pressBackBtn message instead of being handled natively.
     */
    private boolean webReady = false;

    /**
     * Chooses between finish and moveTaskToBack once the web view has no history left to go back
     * to.
     */
    private boolean finishOnBack = true;

    /**
     * Exposed through getWebCallback so the page bridge can switch back-key ownership and ask for
     * native back handling.
     */
    private H5BackListener webCallback = new H5BackListener() {
        @Override
        public void onWebBackSwitch(boolean needResponse) {
            webReady = needResponse;
        }

        @Override
        public void onBackAction() {
            handleBack();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* 隐藏 NavigationBar */
        setNavigationBarVisibility(View.GONE);

        // The layout must contain base_web_content_layout, because bindViews looks it up right
        // after this and addContentView adds views into it.
        setContentLayout(R.layout.base_web_activity);

        bindViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        notifyAppState("appDidEnterForeground");
    }

    @Override
    protected void onStop() {
        super.onStop();
        notifyAppState("appWillEnterBackground");
    }

    /**
     * Builds an app-to-JS event named by the action and sends it through sendBridgeEvent.
     * Exceptions are logged, so a bridge failure does not break the lifecycle callback.
     */
    private void notifyAppState(final String action) {
        try {
            if (getWebView() == null) {
                return;
            }
            JSONObject jsonObject = getWebView().sendBridgeRequest(action);
            getWebView().sendBridgeEvent(jsonObject);
        } catch (Exception e) {
            Log.e(TAG, TAG, e);
        }
    }

    @Override
    protected void onDestroy() {
        // The web view is destroyed after super.onDestroy. BaseWebView.destroy also cancels its
        // page-load timeout.
        super.onDestroy();
        try {
            if (getWebView() != null) {
                getWebView().destroy();
            }
        } catch (Exception e) {
            Log.e(TAG, TAG, e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the result of the chooser that BaseWebView started with request code 0 back to it,
        // so the pending file callback can complete.
        if (getWebView() != null) {
            getWebView().handleFileChooserResult(requestCode, resultCode, data);
        }
    }

    /**
     * May return null; every use in this class checks for null before calling the view.
     */
    protected abstract BaseWebView getWebView();

    private void bindViews() {
        contentLayout = findViewById(R.id.base_web_content_layout);
    }

    /**
     * Only valid after onCreate, since contentLayout is found in bindViews. The inflated view is
     * added with MATCH_PARENT in both directions.
     */
    protected void addContentView(int layout) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View webContent = inflater.inflate(layout, null);
        webContent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        contentLayout.addView(webContent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key always returns true here without calling super, whichever branch runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webReady) {
                sendBackKeyEvent();
            } else {
                handleBack();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 发送处理返回事件
     */
    private void sendBackKeyEvent() {
        // The page receives {"actionName":"pressBackBtn"} and takes over from there. Failures,
        // including a null view, only log or return.
        try {
            BaseWebView webView = getWebView();
            if (webView == null) {
                return;
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("actionName", "pressBackBtn");
            webView.sendBridgeMessage(jsonObject);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * 处理返回，finish 或 goBack
     */
    private void handleBack() {
        // Web history is used first. Only when the view is null or has no history left does
        // finishOnBack choose between closing the activity and sending the task to the background.
        if (getWebView() != null && getWebView().canGoBack()) {
            getWebView().goBack();
        } else if (finishOnBack) {
            finish();
        } else {
            moveTaskToBack(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes directly, without looking at web history or finishOnBack.
        finish();
    }

    /**
     * 设置 返回时是否需要退出（finish）当前页面
     */
    public void setFinishOnBack(boolean finish) {
        this.finishOnBack = finish;
    }

    public H5BackListener getWebCallback() {
        return webCallback;
    }
}
