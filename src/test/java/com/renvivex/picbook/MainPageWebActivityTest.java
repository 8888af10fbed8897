/*
 * Tests the H5 bridge of the main page one command at a time. setUp prepares the app's modules,
 * storage, pay channel, permissions and a signed-in user. It then builds MainPageWebActivity on a
 * fixed URL and keeps its web view shadow and the care bridge. call passes a JSON command to the
 * bridge, runs the main looper and parses the last appEventHandler script into the answer. waitFor
 * polls for work that finishes only after several looper runs. The test instance also subscribes
 * on EventBus for LogoutEvent so that logout can be checked.
 */
package com.renvivex.picbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.Context;
import android.os.AsyncTask;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.evrebex.myou.MengYouConfig;
import com.evrebex.myou.update.DownLoadService;
import com.renvivex.mobile.pay.PayChannelFactory;
import com.renvivex.mobile.pay.PayManager;
import com.renvivex.mobile.pay.weixin.WXPayChannel;
import com.renvivex.library.push.PushManager;
import com.renvivex.mobile.h5.bridge.JsSubscriber;
import com.renvivex.mobile.socialshare.SocialShareModule;
import com.renvivex.picbook.base.BaseConstant;
import com.renvivex.picbook.base.BaseModuleConfig;
import com.renvivex.picbook.base.PicBookWebActivity;
import com.renvivex.picbook.base.PicbookJSSubscriber;
import com.renvivex.picbook.base.UserSession;
import com.renvivex.picbook.base.config.ConfigBusinessInfo;
import com.renvivex.picbook.base.db.entity.UserEntity;
import com.renvivex.picbook.base.event.LogoutEvent;
import com.renvivex.picbook.base.upgrade.UpgradeDialogFragment;
import com.renvivex.picbook.base.util.PicBookStorage;
import com.renvivex.picbook.pro.wxapi.WXEntryActivityTest;
import com.renvivex.picbook.welcome.ui.WelcomeActivity;
import com.renvivex.stubs.server.MengYouUpdateServer;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

/**
 * The H5 main page: MainPageWebActivity with the bridge it installs. Each test calls the bridge object `care`
 * as the page would and reads what the app sends back through the web view.
 */
@RunWith(RobolectricTestRunner.class)
public class MainPageWebActivityTest {
    /**
     * Port 1 on loopback; the tests only check that the page was asked to load this URL, never
     * what it shows.
     */
    private static final String PAGE = "http://127.0.0.1:1/main";

    private Application app;
    private ActivityController<MainPageWebActivity> controller;
    private MainPageWebActivity activity;
    private ShadowWebView web;
    private JsSubscriber care;
    /**
     * Filled by onEvent with each LogoutEvent posted while this instance is registered.
     */
    private final List<Object> events = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Module config must exist before the activity is built; the version 1.1.0 set here is
        // what the token answer reports as appVersion.
        BaseModuleConfig.getInstance().init(app, false, false, "pro", "com.renvivex.picbook.pro", "1.1.0", "wx_test");
        PicBookStorage.getInstance().init(app);
        SocialShareModule.getInstance().init("wx_test", "qq_test", ShareImageLoader.INSTANCE);
        PayManager.getInstance().setContext(app);
        PayChannelFactory.register(new WXPayChannel());
        // Granted up front so that recording and saving do not stop at a permission prompt; the
        // microphone test denies RECORD_AUDIO again itself.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // a signed-in user, as login leaves it
        UserEntity user = new UserEntity();
        user.setUid("u-1");
        user.setTokenId("token-1");
        PushManager.init(app);
        UserSession.Companion.getInstance().setUserInfo(user);
        // Registered before the activity is built, so a LogoutEvent posted at any point in the
        // test is caught.
        EventBus.getDefault().register(this);
        PicbookJSSubscriber.Companion.setComeFromWelcomePage(false); // process-wide: no earlier test's Welcome

        Intent intent = new Intent(app, MainPageWebActivity.class).putExtra(BaseConstant.KEY_URL, PAGE);
        // setup runs create, start and resume, so the bridge is installed by the time care is read
        // below.
        controller = Robolectric.buildActivity(MainPageWebActivity.class, intent).setup();
        activity = controller.get();
        android.webkit.WebView system = (android.webkit.WebView) activity.requireWebView().getView();
        web = shadowOf(system);
        care = (JsSubscriber) web.getJavascriptInterface("care");
    }

    @After
    public void tearDown() {
        // Unregistering keeps events of later tests away from this finished instance. The audio
        // source is static in ShadowAudioRecord, so it is cleared for the next test.
        EventBus.getDefault().unregister(this);
        ShadowAudioRecord.clearSource();
    }

    @Subscribe
    public void onEvent(LogoutEvent event) {
        events.add(event);
    }

    /** Calls the bridge as the page does, runs the main looper, and returns the event the app sent back. */
    private JSONObject call(String command) throws Exception {
        care.commonCallback(command);
        // Runs whatever the bridge queued on the main looper, so its answer is evaluated before
        // lastEvent reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return lastEvent();
    }

    /**
     * Returns null when nothing was evaluated or the last script is another call. Otherwise the
     * start index skips the 16 characters of appEventHandler( and the end is the last ')', so a
     * script ending in appEventHandler({...}) yields the object {...}.
     */
    private JSONObject lastEvent() throws Exception {
        String js = web.getLastEvaluatedJavascript();
        if (js == null || !js.contains("appEventHandler(")) {
            return null;
        }
        return new JSONObject(js.substring(js.indexOf("appEventHandler(") + 16, js.lastIndexOf(')')));
    }

    /** The latest toast's text, whether ToastUtil showed a plain or a laid-out toast. */
    private static String toastText() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        // A toast without a custom view holds its text directly; otherwise the text is read from
        // the TextView with id android.R.id.message.
        return toast.getView() == null ? ShadowToast.getTextOfLatestToast()
                : ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Polls up to 500 times, idling the main looper and sleeping 20 ms each time, so about 10 s of
     * wall time in all. It returns the first value that is non-null and not Boolean.FALSE. A
     * Boolean check therefore keeps polling while false, and any other non-null object ends the
     * wait. On timeout it throws AssertionError.
     */
    private static <T> T waitFor(Supplier<T> check) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = check.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    @Test
    public void mainPageLoadsUrlAndAnswersTokenAndAppInfo() throws Exception {
        // startsWith allows the activity to add to KEY_URL when it loads it.
        assertTrue(web.getLastLoadedUrl().startsWith(PAGE));
        // checkCommonType makes the bridge send the page its list of supported command types,
        // which must include 30017.
        care.checkCommonType();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(web.getLastEvaluatedJavascript().startsWith("javascript:window.setSupportCommonType("));
        assertTrue(web.getLastEvaluatedJavascript().contains("30017"));

        // Command 30005 asks for the token. The answer also carries the version from setUp and
        // fixed app key and client values.
        JSONObject answer = call("{\"type\":30005}");
        assertEquals("picBookGetTokenCallback", answer.getString("actionName"));
        JSONObject params = answer.getJSONObject("params");
        assertEquals("token-1", params.getString("token"));
        assertEquals("1.1.0", params.getString("appVersion"));
        assertEquals("picbook-android", params.getString("appKey"));
        assertEquals("common-client", params.getString("deviceClient"));

        // The session is alive while the page runs and ends once the page is destroyed.
        assertTrue(UserSession.Companion.getInstance().isSessionAlive());
        controller.pause().stop().destroy();
        assertFalse(UserSession.Companion.getInstance().isSessionAlive());
    }

    @Test
    public void pushRouteOpensTheModuleInTheRunningPage() throws Exception {
        // Starting a module from the application context needs FLAG_ACTIVITY_NEW_TASK. The intent
        // is then delivered to the running page with newIntent instead of building a second
        // activity.
        MainPageWebActivity.Companion.startToModule(app, "#/unit/3", "");
        Intent next = shadowOf(app).getNextStartedActivity();
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        controller.newIntent(next);
        JSONObject answer = lastEvent();
        assertEquals("openH5Module", answer.getString("actionName"));
        assertEquals("#/unit/3", answer.getJSONObject("params").getString("module"));
        // The empty params string arrives as an empty JSON object inside the answer's params.
        assertEquals(0, answer.getJSONObject("params").getJSONObject("params").length());
    }

    @Test
    public void openNewWebStartsAPicBookWebActivity() throws Exception {
        // Command 10003 opens a new web page; viewLayout all is expected to set KEY_IS_FULL.
        call("{\"type\":10003,\"extras\":{\"url\":\"http://127.0.0.1:1/book\",\"viewLayout\":\"all\"}}");
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PicBookWebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://127.0.0.1:1/book", next.getStringExtra(BaseConstant.KEY_URL));
        assertTrue(next.getBooleanExtra(BaseConstant.KEY_IS_FULL, false));
        // not http: ignored
        call("{\"type\":10003,\"extras\":{\"url\":\"file:///etc/hosts\"}}");
        // getNextStartedActivity removes each intent it returns, and the first one was taken
        // above, so null here means the file URL started nothing.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theNextLoadOfAnOpenedPageShowsItsProgressBarAgain() throws Exception {
        // The opened page is built from the started intent so that its own web view and chrome
        // client can be driven.
        call("{\"type\":10003,\"extras\":{\"url\":\"http://127.0.0.1:1/book\"}}");
        PicBookWebActivity page = Robolectric.buildActivity(PicBookWebActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        android.webkit.WebView system = (android.webkit.WebView) page.requireWebView().getView();
        android.webkit.WebChromeClient chrome = shadowOf(system).getWebChromeClient();
        // Progress 100 ends a load; two seconds of looper time let the bar's fade-out finish.
        chrome.onProgressChanged(system, 100);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS); // the bar fades out
        chrome.onProgressChanged(system, 30); // the next load
        View bar = system.getChildAt(0); // the progress bar, the view's first child
        // A new load at 30 must show the bar again at full opacity, undoing the fade.
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(1f, bar.getAlpha(), 0f);
    }

    @Test
    public void shareWithoutWeChatSaysNotInstalled() throws Exception {
        // Share type 1 goes to WeChat, which is not installed under Robolectric, so the toast
        // carries the not-installed text.
        call("{\"type\":10013,\"extras\":{\"type\":1,\"title\":\"t\",\"url\":\"http://127.0.0.1:1/s\"}}");
        assertEquals(app.getString(com.renvivex.mobile.h5.R.string.social_share_no_install_weixin), toastText());
    }

    @Test
    public void weChatShareAndPayAnswersReachThePage() throws Exception {
        // installWeChat makes WeChat look installed. answerAsWeChat delivers a response through
        // the named entry activity, as WeChat would.
        WXEntryActivityTest.installWeChat();
        call("{\"type\":10013,\"extras\":{\"type\":1,\"title\":\"t\",\"url\":\"http://127.0.0.1:1/s\"}}");
        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        shared.errCode = 0;
        WXEntryActivityTest.answerAsWeChat(shared, "WXEntryActivity");
        // errCode 0 on the share response becomes status true in a shareStatus answer.
        assertEquals("shareStatus", lastEvent().getString("actionName"));
        assertTrue(lastEvent().getJSONObject("params").getBoolean("status"));

        // Command 40001 names the page callback, and the pay answer later arrives with that name
        // as its actionName.
        call("{\"type\":40001,\"extras\":{\"callbackFunction\":\"payResult\"}}");
        call("{\"type\":40000,\"extras\":{\"orderId\":\"o-2\",\"productId\":\"p-1\",\"orderInfo\":{\"appId\":\"wx_test\","
                + "\"nonceStr\":\"n\",\"partnerId\":\"pa\",\"prepayId\":\"pr\",\"timestamp\":\"1\",\"sign\":\"s\"}}}");
        PayResp paid = new PayResp();
        paid.errCode = 0;
        // The PayResp goes through the pay entry activity. errCode 0 gives successful true, with
        // the order id from the 40000 command.
        WXEntryActivityTest.answerAsWeChat(paid, "WXPayEntryActivity");
        JSONObject answer = lastEvent();
        assertEquals("payResult", answer.getString("actionName"));
        assertTrue(answer.toString(), answer.getJSONObject("params").getBoolean("successful"));
        assertEquals("o-2", answer.getJSONObject("params").getJSONObject("orderInfo").getString("orderId"));
    }

    @Test
    public void qqShareHandsTheShareToQqAndItsAnswerReachesThePage() throws Exception {
        // Installing a package named com.tencent.mobileqq makes the QQ share go out as an activity
        // started for result.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(app.getPackageManager()).installPackage(qq);
        String share = "{\"type\":10013,\"extras\":{\"type\":3,\"title\":\"t\",\"url\":\"http://127.0.0.1:1/s\"}}";

        call(share);
        Intent toQq = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.tencent.mobileqq", toQq.getPackage());
        assertEquals("http://127.0.0.1:1/s", toQq.getStringExtra("targetUrl"));
        // ret 0 with RESULT_OK must count as a successful share.
        shadowOf(activity).receiveResult(toQq, Activity.RESULT_OK, new Intent().putExtra("ret", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lastEvent().getJSONObject("params").getBoolean("status"));

        // A second share, cancelled with no data, must give status false.
        call(share);
        toQq = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(toQq, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("shareStatus", lastEvent().getString("actionName"));
        assertFalse(lastEvent().getJSONObject("params").getBoolean("status"));
    }

    @Test
    public void clipTextIsCopied() throws Exception {
        // Command 10016 puts clipText on the system clipboard as its primary clip.
        call("{\"type\":10016,\"extras\":{\"clipText\":\"hello book\"}}");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello book", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void imageIsSavedAsJpeg() throws Exception {
        // A 4x4 red bitmap is sent as a PNG data URL. The app must store it as a single non-empty
        // .jpg in the image folder and answer result true.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        String image = "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);

        JSONObject answer = call("{\"type\":10024,\"extras\":{\"image\":\"" + image + "\"}}");
        assertEquals("saveImageResult", answer.getString("actionName"));
        assertTrue(answer.getJSONObject("params").getBoolean("result"));
        File[] saved = new File(PicBookStorage.getInstance().getImagePath()).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        assertTrue(saved[0].length() > 0);
    }

    @Test
    public void sharingAnImageThatIsNoBase64SaysWrongData() throws Exception {
        // The image is not base64, so a wrong-data toast is expected. waitFor is used because the
        // toast may show only after several looper runs.
        call("{\"type\":10028,\"extras\":{\"image\":\"%%% not base64\",\"channel\":\"weixin\"}}");
        String wrongData = app.getString(com.renvivex.mobile.h5.R.string.wrong_data);
        waitFor(() -> ShadowToast.getLatestToast() != null && wrongData.equals(toastText()));
    }

    @Test
    public void networkTypeIsAnswered() throws Exception {
        // Only the presence of type is checked, since this test sets no network state.
        JSONObject answer = call("{\"type\":10025}");
        assertEquals("netStatus", answer.getString("actionName"));
        assertTrue(answer.getJSONObject("params").has("type"));
    }

    @Test
    public void backGoesToThePageOnceItClaimsBackAndItsBackActionFinishes() throws Exception {
        // Command 10035 with isNeedResponse makes the page claim the back key. The key then
        // reaches the page as pressBackBtn, and the activity keeps running.
        call("{\"type\":10035,\"extras\":{\"isNeedResponse\":true}}");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("pressBackBtn", lastEvent().getString("actionName"));
        assertFalse(activity.isFinishing());

        // Command 10036 is the page's own back action and finishes the activity.
        call("{\"type\":10036}");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void navigationBarGetsTitleAndColours() throws Exception {
        // The bar colour 00ff00 has no leading # yet must read as green, and the title colour
        // #ff0000 must read as red.
        call("{\"type\":10037,\"extras\":{\"action\":\"update\",\"confNavBase\":{\"viewLayout\":\"navBottom\",\"confNavBgColor\":\"00ff00\"},"
                + "\"confNavTitle\":{\"mainTitleConfig\":{\"title\":\"Books\",\"titleColor\":\"#ff0000\"},\"subTitleConfig\":{\"title\":\"Level 1\"}}}}");
        TextView title = activity.findViewById(com.renvivex.picbook.base.R.id.navigation_title_tv);
        assertEquals("Books", title.getText().toString());
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals(Color.RED, title.getCurrentTextColor());
        View bar = activity.findViewById(com.renvivex.picbook.base.R.id.base_navigation_bar);
        assertEquals(Color.GREEN, ((ColorDrawable) bar.getBackground()).getColor());
        assertEquals(View.VISIBLE, bar.getVisibility());

        // a reset of a subtitle without a title hides the subtitle, not the main title
        call("{\"type\":10037,\"extras\":{\"action\":\"reset\",\"confNavTitle\":{\"mainTitleConfig\":{\"title\":\"Books\"},\"subTitleConfig\":{}}}}");
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals(View.GONE, activity.findViewById(com.renvivex.picbook.base.R.id.navigation_subtitle_tv).getVisibility());

        // a reset without a main title hides it
        call("{\"type\":10037,\"extras\":{\"action\":\"reset\",\"confNavTitle\":{\"mainTitleConfig\":{\"titleColor\":\"#ff0000\"}}}}");
        assertEquals(View.GONE, title.getVisibility());

        // the page's content from the status bar down: no native bar
        call("{\"type\":10037,\"extras\":{\"action\":\"update\",\"confNavBase\":{\"viewLayout\":\"statusBarBottom\"}}}");
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void recordingSendsBase64WavSlicesToThePage() throws Exception {
        // a 10003 page opened and closed before: the slices still go to the page that records
        call("{\"type\":10003,\"extras\":{\"url\":\"http://127.0.0.1:1/book\"}}");
        Robolectric.buildActivity(PicBookWebActivity.class, shadowOf(app).getNextStartedActivity()).setup()
                .pause().stop().destroy();
        // The audio source supplies 6400 bytes of 0x11 in total and returns 0 on every read after
        // that.
        final AtomicInteger left = new AtomicInteger(6400);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                // Each read is capped by both the request and what is left, and Math.max keeps the
                // count from going below zero.
                int n = Math.max(0, Math.min(sizeInBytes, left.get()));
                for (int i = 0; i < n; i++) {
                    audioData[offsetInBytes + i] = 0x11;
                }
                left.addAndGet(-n);
                return n;
            }
        });
        // Command 30000 starts a 16 kHz mono WAV recording. The slice size of 64000 is above the
        // 6400 bytes supplied, so the test expects all the audio in one slice.
        call("{\"type\":30000,\"extras\":{\"fileName\":\"a.wav\",\"sampleRate\":16000,\"numOfChannel\":1,"
                + "\"audioFileType\":\"wav\",\"sliceSize\":64000}}");
        // Waiting until every byte has been read puts the stop command after all the audio was
        // captured.
        waitFor(() -> left.get() == 0);
        // Command 30001 ends the recording; the final slice may reach the page only after several
        // looper runs, hence the polling.
        care.commonCallback("{\"type\":30001}");
        JSONObject slice = waitFor(() -> {
            try {
                JSONObject event = lastEvent();
                return event != null && "picBookRecoderData".equals(event.getString("actionName")) ? event : null;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }).getJSONObject("params");

        // Worked number: 6400 bytes / (16000 samples/s × 2 bytes) = 0.2 s, which is 200 ms.
        assertTrue(slice.getBoolean("isEnd"));
        assertEquals(200, slice.getInt("duration")); // 6400 bytes of 16 kHz 16-bit mono
        byte[] wav = Base64.decode(slice.getString("base64"), Base64.NO_WRAP);
        // A 44-byte WAV header comes first and the 6400 recorded bytes follow, so the first audio
        // byte is at index 44 and holds 0x11.
        assertEquals(44 + 6400, wav.length);
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        assertEquals(0x11, wav[44]);
    }

    @Test
    public void refusedMicrophoneIsToldToThePageOnceTheUserAnswers() throws Exception {
        // With RECORD_AUDIO denied, 30000 requests it with code 19 and tells the page nothing
        // before the user answers.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        call("{\"type\":30000,\"extras\":{\"audioFileType\":\"wav\"}}");
        assertEquals(19, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(web.getLastEvaluatedJavascript().contains("notifyRefuseAudioPermission"));

        // Answering that same request code with a denial sends notifyRefuseAudioPermission to the
        // page.
        activity.onRequestPermissionsResult(19, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("notifyRefuseAudioPermission", lastEvent().getString("actionName"));
    }

    @Test
    public void audioFileIsSavedReadAndDeletedInsideItsFolder() throws Exception {
        // The file is expected directly in the app's audio folder under the given name.
        File file = new File(PicBookStorage.getInstance().getAudioPath(), "take1.mp3");
        // 30002 writes the base64 data to the file, 30003 returns it unchanged as base64, and
        // 30004 deletes it.
        call("{\"type\":30002,\"extras\":{\"base64\":\"QUJD\",\"fileName\":\"take1.mp3\"}}");
        assertTrue(file.exists());

        JSONObject answer = call("{\"type\":30003,\"extras\":{\"fileName\":\"take1.mp3\"}}");
        assertEquals("picBookGetRecoderFileCallback", answer.getString("actionName"));
        assertEquals("QUJD", answer.getJSONObject("params").getString("base64"));

        call("{\"type\":30004,\"extras\":{\"fileName\":\"take1.mp3\"}}");
        assertFalse(file.exists());

        // a name leading out of the audio folder is refused
        call("{\"type\":30002,\"extras\":{\"base64\":\"QUJD\",\"fileName\":\"../escaped.mp3\"}}");
        assertFalse(new File(PicBookStorage.getInstance().getPicBookPath(), "escaped.mp3").exists());
    }

    @Test
    public void cacheSizeIsAnsweredAndCleared() throws Exception {
        // After one saved file the cache size is expected to be 8. Clearing with 30011 answers
        // successful and brings the size back to 0.
        call("{\"type\":30002,\"extras\":{\"base64\":\"QUJDRA==\",\"fileName\":\"c.mp3\"}}");
        JSONObject answer = call("{\"type\":30012}");
        assertEquals("localCacheInfo", answer.getString("actionName"));
        assertEquals(8, answer.getJSONObject("params").getLong("cacheSize"));

        answer = call("{\"type\":30011}");
        assertEquals("clearLocalCacheResponse", answer.getString("actionName"));
        assertTrue(answer.getJSONObject("params").getBoolean("successful"));
        assertEquals(0, call("{\"type\":30012}").getJSONObject("params").getLong("cacheSize"));
    }

    @Test
    public void sessionAndSettingsCommands() throws Exception {
        // fromLoginView is false on a plain start, true once after Welcome was shown, then false
        // again, so the first read uses the flag up.
        assertFalse(call("{\"type\":30013}").getJSONObject("params").getBoolean("fromLoginView"));
        // once after Welcome, where every login starts
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertTrue(call("{\"type\":30013}").getJSONObject("params").getBoolean("fromLoginView"));
        assertFalse(call("{\"type\":30013}").getJSONObject("params").getBoolean("fromLoginView"));

        // 30015 answers the stored share id, and 30016 clears it, after which the id reads as an
        // empty string.
        ConfigBusinessInfo.Companion.getInstance().setTextBookUnitShareID("share-9");
        JSONObject answer = call("{\"type\":30015}");
        assertEquals("textBookUnitShareId", answer.getString("actionName"));
        assertEquals("share-9", answer.getJSONObject("params").getString("shareId"));
        call("{\"type\":30016}");
        assertEquals("", call("{\"type\":30015}").getJSONObject("params").getString("shareId"));

        // 30019 stores the eye-care switch, and 30018 reads it back.
        call("{\"type\":30019,\"extras\":{\"openEyeCare\":true}}");
        answer = call("{\"type\":30018}");
        assertEquals("eyeCareStatusCallback", answer.getString("actionName"));
        assertTrue(answer.getJSONObject("params").getBoolean("hasOpenEyeCare"));
    }

    @Test
    public void logoutIsPosted() throws Exception {
        // Command 30010 must post exactly one LogoutEvent on the default EventBus, which the
        // subscriber registered in setUp records.
        call("{\"type\":30010}");
        assertEquals(1, events.size());
        assertTrue(events.get(0) instanceof LogoutEvent);
    }

    @Test
    public void updateCheckFindsTheNewerVersion() throws Exception {
        // The application's push start asked the push gateway, unreachable here, on the serial AsyncTask executor,
        // where its retries take minutes: the update request (an AsyncTask too) goes to the pool instead.
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // A separate update server offers version 1.1.1 with code 111 for this app's key, and the
        // host name setting is pointed at it.
        MengYouUpdateServer server = new MengYouUpdateServer().start();
        try {
            server.putVersion(MengYouConfig.getAppKey(app), 111, "1.1.1", new byte[16]);
            MengYouConfig.setHostName(server.getHost());
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            // The real DownLoadService is created, and its binder is handed to bindService for
            // that component, so the app's bind reaches it.
            DownLoadService service = Robolectric.setupService(DownLoadService.class);
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownLoadService.class),
                    service.onBind(null));
            call("{\"type\":30014}");
            // The check must end in an UpgradeDialogFragment on the activity, which waitFor polls
            // for.
            waitFor(() -> activity.getSupportFragmentManager().getFragments().stream()
                    .anyMatch(f -> f instanceof UpgradeDialogFragment));
        } finally {
            // Stopped in finally so that a timed-out wait does not leave the server running.
            server.stop();
        }
    }

    @Test
    public void bookDataDecryptionAnswersTheStandInsCode() throws Exception {
        // 30017 with ciphertext AAAA is expected to answer error -1.
        JSONObject answer = call("{\"type\":30017,\"extras\":{\"ciphertext\":\"AAAA\"}}");
        assertEquals("decryptDataCallback", answer.getString("actionName"));
        assertEquals(-1, answer.getJSONObject("params").getInt("error"));
    }

    @Test
    public void payAnswersNotReadyWithoutWeChat() throws Exception {
        // Without WeChat, support type 0 is reported under the callback name given in the command.
        JSONObject answer = call("{\"type\":40003,\"extras\":{\"callbackFunction\":\"paySupport\"}}");
        assertEquals("paySupport", answer.getString("actionName"));
        assertEquals(0, answer.getJSONObject("params").getInt("supportType"));

        call("{\"type\":40001,\"extras\":{\"callbackFunction\":\"payResult\"}}");
        call("{\"type\":40002,\"extras\":{\"productId\":\"p-1\"}}");
        // The pay answer arrives at the callback registered with 40001. It reports failure with
        // errorCode -1 and the not-ready message, and echoes the order id.
        answer = call("{\"type\":40000,\"extras\":{\"orderId\":\"o-1\",\"productId\":\"p-1\",\"orderInfo\":{\"appId\":\"wx_test\","
                + "\"nonceStr\":\"n\",\"partnerId\":\"pa\",\"prepayId\":\"pr\",\"timestamp\":\"1\",\"sign\":\"s\"}}}");
        assertEquals("payResult", answer.getString("actionName"));
        JSONObject params = answer.getJSONObject("params");
        assertFalse(params.getBoolean("successful"));
        assertEquals("o-1", params.getJSONObject("orderInfo").getString("orderId"));
        assertEquals(-1, params.getJSONObject("error").getInt("errorCode"));
        assertEquals(app.getString(com.renvivex.mobile.h5.R.string.pay_environment_no_ready),
                params.getJSONObject("error").getString("errMsg"));
    }

    @Test
    public void unknownTypelessAndMalformedCommandsAreIgnored() throws Exception {
        // Each call below must leave the last evaluated script unchanged. An unknown type, a
        // missing type, an empty string and broken JSON get no answer, and none of them finishes
        // the page.
        String before = web.getLastEvaluatedJavascript();
        call("{\"type\":99999,\"extras\":{}}");
        call("{\"extras\":{}}");
        call("");
        call("{not json");
        assertEquals(before, web.getLastEvaluatedJavascript());
        assertFalse(activity.isFinishing());
    }
}
