package com.renvivex.picbook.login.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renvivex.picbook.base.UserSession;
import com.renvivex.picbook.base.db.DaoFactory;
import com.renvivex.picbook.base.db.dao.IUserDao;
import com.renvivex.picbook.base.db.entity.UserEntity;
import com.renvivex.picbook.base.event.HttpErrorEvent;
import com.renvivex.picbook.base.net.ApiStandIn;
import com.renvivex.picbook.base.net.IGetDataCallback;
import com.renvivex.picbook.login.viewmodel.VerifyCodeHelper;
import com.renvivex.stubs.server.PicBookApiServer;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginRepositoryTest {

    private PicBookApiServer mApi;
    private LoginRepository mRepository;

    /** What a callback got: the data on success, or the error code. */
    static final class Result<T> implements IGetDataCallback<T> {
        /**
         * Volatile so the await loop sees the write even if the callback runs on a thread other
         * than the test's.
         */
        volatile boolean done;
        T data;
        /**
         * Boxed so that null means onError was never called.
         */
        Integer errorCode;

        @Override
        public void onSuccess(T result) {
            data = result;
            done = true;
        }

        @Override
        public void onError(int code, String message) {
            errorCode = code;
            done = true;
        }

        Result<T> await() throws InterruptedException {
            ApiStandIn.await(() -> done);
            return this;
        }
    }

    public static final class ReLoginListener {
        final List<Integer> codes = new ArrayList<>();

        @Subscribe
        public void onHttpError(HttpErrorEvent event) {
            codes.add(event.getErrorCode());
        }
    }

    @Before
    public void setUp() throws Exception {
        mApi = ApiStandIn.start();
        mRepository = new LoginRepository();
    }

    @After
    public void tearDown() throws Exception {
        mApi.close();
    }

    private UserEntity smsLogin(String phone) throws Exception {
        Result<Object> sent = new Result<>();
        // No picture captcha key or value is given, which the first code request for a phone does
        // not need.
        new VerifyCodeHelper(mRepository).getVerifyCode(phone, null, null, sent);
        // A null errorCode means the code was sent.
        assertNull(sent.await().errorCode);
        Result<UserEntity> login = new Result<>();
        mRepository.loginWithVerifyCode(phone, mApi.smsCode(phone), login);
        return login.await().data;
    }

    @Test
    public void smsLoginWithTheRightCodeStoresUserAndTokenInSessionAndDb() throws Exception {
        UserEntity user = smsLogin("13800000001");

        UserSession session = UserSession.Companion.getInstance();
        assertEquals(user.getUid(), session.getUserInfo().getUid());
        assertEquals(user.getTokenId(), session.getTokenId());
        IUserDao dao = (IUserDao) DaoFactory.getInstance().getDaoService(IUserDao.class);
        assertEquals(user.getTokenId(), dao.loadUser(user.getUid()).getTokenId());
    }

    @Test
    public void smsLoginErrorsReportTheServersCodes() throws Exception {
        String phone = "13800000002";
        Result<Object> sent = new Result<>();
        mRepository.getVerifyCode(phone, sent);
        sent.await();
        String code = mApi.smsCode(phone);

        Result<UserEntity> wrong = new Result<>();
        // Picks a code that differs from the real one: 111111 if the server happened to issue
        // 000000, otherwise 000000.
        mRepository.loginWithVerifyCode(phone, code.equals("000000") ? "111111" : "000000", wrong);
        assertEquals(Integer.valueOf(3012), wrong.await().errorCode);

        // a second code for the same phone needs the picture captcha
        Result<Object> again = new Result<>();
        mRepository.getVerifyCode(phone, again);
        // A second request without a captcha is refused with 3010.
        assertEquals(Integer.valueOf(3010), again.await().errorCode);
        Result<Object> badCaptcha = new Result<>();
        // An unknown captcha key is refused with 3011.
        mRepository.getVerifyCode(phone, "no-such-key", "0000", badCaptcha);
        assertEquals(Integer.valueOf(3011), badCaptcha.await().errorCode);
    }

    @Test
    public void unknownTokenPostsTheReLoginEvent() throws Exception {
        UserEntity stale = new UserEntity();
        stale.setUid("u-from-an-earlier-run");
        stale.setTokenId("token-the-server-no-longer-knows");
        // Puts a user whose token the server does not know into the session, as if left over from
        // an earlier run.
        UserSession.Companion.getInstance().setUserInfo(stale);
        ReLoginListener listener = new ReLoginListener();
        EventBus.getDefault().register(listener);
        try {
            Result<String> name = new Result<>();
            mRepository.getRandomName(1, name);
            assertEquals(Integer.valueOf(1001), name.await().errorCode);
            // The same code is both returned to the callback and posted once as an HttpErrorEvent.
            assertEquals(List.of(1001), listener.codes);
        } finally {
            EventBus.getDefault().unregister(listener);
        }
    }

    @Test
    public void logoutForgetsTheTokenAndStopClearsTheSession() throws Exception {
        UserEntity user = smsLogin("13800000003");
        Result<Void> logout = new Result<>();
        mRepository.logout(logout);
        assertNull(logout.await().errorCode);

        Result<String> afterLogout = new Result<>();
        mRepository.getRandomName(2, afterLogout);
        // The session still holds the token, because stop has not been called yet, but the server
        // has forgotten it after logout and answers 1001.
        assertEquals(Integer.valueOf(1001), afterLogout.await().errorCode);

        // stop clears the session's token to an empty string and its user to null, and the user's
        // database row is also expected to be gone.
        UserSession.Companion.getInstance().stop();
        assertEquals("", UserSession.Companion.getInstance().getTokenId());
        assertNull(UserSession.Companion.getInstance().getUserInfo());
        IUserDao dao = (IUserDao) DaoFactory.getInstance().getDaoService(IUserDao.class);
        assertNull(dao.loadUser(user.getUid()));
    }
}
