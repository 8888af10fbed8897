/*
 * Runs WelcomeRepository.getSystemConfigBeforeLogin against the server from ApiStandIn. The
 * callback stores the H5 and user protocol URLs through ConfigServerInfo's holder, and the test
 * reads them back through getInstance, so it relies on both reaching the same values.
 */
package com.renvivex.picbook.welcome.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.renvivex.picbook.base.config.ConfigServerInfo;
import com.renvivex.picbook.base.net.ApiStandIn;
import com.renvivex.picbook.base.net.IGetDataCallback;
import com.renvivex.picbook.base.net.entity.WelcomeConfigEntity;
import com.renvivex.stubs.server.PicBookApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeRepositoryTest {

    private PicBookApiServer mApi;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh server, which tearDown closes.
        mApi = ApiStandIn.start();
    }

    @After
    public void tearDown() throws Exception {
        mApi.close();
    }

    @Test
    public void welcomeConfigIsFetchedOverHttpsAndStored() throws Exception {
        // A one-element array lets the anonymous callback hand its result out to the test method.
        final WelcomeConfigEntity[] config = new WelcomeConfigEntity[1];
        new WelcomeRepository().getSystemConfigBeforeLogin(new IGetDataCallback<WelcomeConfigEntity>() {
            @Override
            public void onSuccess(WelcomeConfigEntity result) {
                // stored as the launcher screen stores it
                ConfigServerInfo.Companion.getHolder().setH5Url(result.getPicbookUrl());
                ConfigServerInfo.Companion.getHolder().setUserProtocolUrl(result.getUserProtocolUrl());
                config[0] = result;
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // An error answer becomes an AssertionError carrying the code and message.
                throw new AssertionError(errorCode + " " + errorMsg);
            }
        });
        // The callback arrives asynchronously, so the test polls until it has stored the result.
        ApiStandIn.await(() -> config[0] != null);

        assertNotNull(config[0]);
        // Both URLs are the server's base URL plus a relative path, which shows the config was
        // served by this server.
        assertEquals(mApi.baseUrl() + "magi-mobile/pic-book-app", ConfigServerInfo.Companion.getInstance().getH5Url());
        assertEquals(mApi.baseUrl() + "protocol/user.html", ConfigServerInfo.Companion.getInstance().getUserProtocolUrl());
    }
}
