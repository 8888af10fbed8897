/*
 * Drives the phone login and account login screens under Robolectric against the API server that
 * AppStandIns starts. It follows progress through the login ViewPager's page index, the latest
 * toast and the activities each screen starts. setUp points the H5 URL at the server's main page,
 * and tearDown resets the process-wide session, the analytics agent and the servers. Each phone
 * test launches PhoneLoginActivity and asks for a code with askCode. Server answers arrive
 * asynchronously, so the test then polls with AppStandIns.await.
 */
package com.renvivex.picbook.login.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import androidx.viewpager.widget.ViewPager;
import com.renvivex.core.FridayAgent;
import com.renvivex.picbook.AppStandIns;
import com.renvivex.picbook.MainPageWebActivity;
import com.renvivex.picbook.R;
import com.renvivex.picbook.base.UserSession;
import com.renvivex.picbook.base.config.ConfigServerInfo;
import com.renvivex.picbook.base.ui.widget.VerifyCodeView;
import com.renvivex.stubs.server.PicBookApiServer;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Phone login (number, SMS code, picture code, child info, main page) and account login, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {
    private AppStandIns mStandIns;
    private PicBookApiServer mApi;

    @Before
    public void setUp() throws Exception {
        mStandIns = AppStandIns.start();
        mApi = mStandIns.api;
        // substring(1) drops the first character of MAIN_PAGE_PATH so it can be appended straight
        // to baseUrl(), which these tests join to relative paths with no slash between.
        ConfigServerInfo.Companion.getInstance().setH5Url(mApi.baseUrl() + PicBookApiServer.MAIN_PAGE_PATH.substring(1));
    }

    @After
    public void tearDown() throws Exception {
        // The session is a process-wide singleton, so a user logged in by one test would otherwise
        // still be there in the next.
        UserSession.Companion.getInstance().clear();
        // the analytics SDK is process-wide too: its uploads of the screens' events end with this test
        FridayAgent.release();
        mStandIns.stop();
    }

    @Test
    public void rightCodeLogsInAndANamelessUserGoesThroughChildInfoToTheMainPage() throws Exception {
        PhoneLoginActivity activity = launchPhoneLogin();
        askCode(activity, "13800000001");
        AppStandIns.await(() -> page(activity) == 1);
        codeView(activity).getEditText().setText(mApi.smsCode("13800000001"));
        AppStandIns.await(() -> page(activity) == 2);

        ((EditText) activity.findViewById(R.id.login_input_children_name_edit_text)).setText("Mia");
        activity.findViewById(R.id.login_children_info_complete_btn).performClick();
        // The main page starts only after the network answer, so the test polls with peek, which
        // does not consume the intent, and then takes it with getNextStartedActivity.
        AppStandIns.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainPageWebActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongNumberIsRefusedAndARepeatedRequestAsksThePictureCode() throws Exception {
        PhoneLoginActivity activity = launchPhoneLogin();
        // A ten-digit number starting with 2 is refused before any request. The toast and page are
        // checked at once, with no await.
        askCode(activity, "2380000000");
        assertEquals(text(R.string.login_input_phone_error), toast());
        assertEquals(0, page(activity));

        // Each test uses its own number because the server counts code requests per number.
        askCode(activity, "13800000002");
        AppStandIns.await(() -> page(activity) == 1);
        // Going back from the code page lets askCode press the number page's button again, which
        // makes a second request for the same number.
        activity.onBackPressed();
        askCode(activity, "13800000002");
        // The stand-in answers 3010 from the second request for a number on: the picture code dialog shows its captcha
        AppStandIns.await(() -> {
            // The null checks let the poll run before the fragment, its view or its dialog exists,
            // and simply return false until then.
            PictureVerifyCodeDialogFragment dialog = (PictureVerifyCodeDialogFragment)
                    activity.getSupportFragmentManager().findFragmentByTag("PCFragment");
            return dialog != null && dialog.getView() != null && dialog.getDialog().isShowing()
                    && dialog.getView().findViewById(R.id.dialog_pic_verify_code_imageView).getVisibility() == View.VISIBLE;
        });
    }

    @Test
    public void wrongCodeShowsItsError() throws Exception {
        PhoneLoginActivity activity = launchPhoneLogin();
        askCode(activity, "13800000003");
        AppStandIns.await(() -> page(activity) == 1);
        // The wrong code is built to differ from the issued one in its first digit. For example,
        // an issued "042517" gives "111111", and "735120" gives "000000".
        String wrong = mApi.smsCode("13800000003").startsWith("0") ? "111111" : "000000";
        codeView(activity).getEditText().setText(wrong);
        AppStandIns.await(() -> text(R.string.login_message_verify_code_error).equals(toast()));
        // A wrong code keeps the user on the code page.
        assertEquals(1, page(activity));
        // "Resend code" waits for the end of the countdown
        View resend = activity.findViewById(R.id.verify_code_re_send_tv);
        assertEquals(View.GONE, resend.getVisibility());
        // Advancing the main looper 61 seconds runs out the countdown, and only then does the
        // resend view show.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, resend.getVisibility());
    }

    @Test
    public void accountLoginWithAWrongPasswordShowsTheMessageOf3001() throws Exception {
        // The account exists with password "secret", so typing "guess" reaches the server's
        // wrong-password answer rather than an unknown account.
        mApi.addStudent("pupil", "secret");
        EasiClassLoginActivity activity = Robolectric.buildActivity(EasiClassLoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_input_account_editText)).setText("pupil");
        ((EditText) activity.findViewById(R.id.login_input_password_editText)).setText("guess");
        activity.findViewById(R.id.login_button).performClick();
        AppStandIns.await(() -> text(R.string.login_account_or_password_error).equals(toast()));
        // No started activity means the failed login hands over to no other screen.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    /**
     * setup() runs create, start and resume, and idling the main looper then runs work the screen
     * posted, so the views are ready before the test touches them.
     */
    private static PhoneLoginActivity launchPhoneLogin() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneLoginActivity.class);
        PhoneLoginActivity activity = Robolectric.buildActivity(PhoneLoginActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Accepts the agreement, types the number and asks for the SMS code. */
    private static void askCode(PhoneLoginActivity activity, String phone) {
        ((CheckBox) activity.findViewById(R.id.agree_cb)).setChecked(true);
        ((EditText) activity.findViewById(R.id.login_input_phone_et)).setText(phone);
        activity.findViewById(R.id.get_code_btn).performClick();
    }

    /**
     * The pager's current item is the page index the tests compare against 0, 1 and 2.
     */
    private static int page(PhoneLoginActivity activity) {
        return ((ViewPager) activity.findViewById(R.id.login_phone_view_pager)).getCurrentItem();
    }

    private static VerifyCodeView codeView(PhoneLoginActivity activity) {
        return activity.findViewById(R.id.input_verify_code_view);
    }

    /**
     * Strings come from the app's resources, so the assertions compare against whatever text the
     * app itself shows.
     */
    private static String text(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    /** The latest toast's text, from the app's toast view (ToastUtil's layout) when it has one. */
    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // With no toast, or a toast with no custom view, or a custom view without a TextView as
        // android.R.id.message, the helper falls back to the text Robolectric recorded for the
        // latest toast.
        View message = toast == null || toast.getView() == null ? null : toast.getView().findViewById(android.R.id.message);
        return message instanceof TextView ? ((TextView) message).getText().toString() : ShadowToast.getTextOfLatestToast();
    }
}
