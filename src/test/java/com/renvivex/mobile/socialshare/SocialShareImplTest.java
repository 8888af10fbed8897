/*
 * Checks that URL shares to WeChat friends and to WeChat moments each report a missing app. setUp
 * builds a SocialShareImpl on a Robolectric activity. Its listener appends one line per callback,
 * naming the platform, to a list that each test compares as a whole.
 */
package com.renvivex.mobile.socialshare;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.renvivex.mobile.socialshare.platform.SharePlatform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SocialShareImplTest {
    private final List<String> mEvents = new ArrayList<>();
    private SocialShareImpl mShare;

    @Before
    public void setUp() {
        // The share module gets both app ids and no image loader before any SocialShareImpl is
        // built.
        SocialShareModule.getInstance().init("wx_test_app", "qq_test_app", null);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        mShare = new SocialShareImpl(host, new IOnShareListener() {
            @Override public void onStartShare(SharePlatform platform) { mEvents.add("start " + platform); }
            @Override public void onSuccess(SharePlatform platform) { mEvents.add("success " + platform); }
            @Override public void onFail(SharePlatform platform, String errMsg) { mEvents.add("fail " + platform + ": " + errMsg); }
            @Override public void onCancel(SharePlatform platform) { mEvents.add("cancel " + platform); }
            @Override public void onPlatformNotInstall(SharePlatform platform) { mEvents.add("not installed " + platform); }
        });
    }

    @Test
    public void urlShareToWeChatWithoutWeChatReportsNotInstalled() {
        mShare.shareUrlToWeiXinFriends("title", "content", "https://example.com/book", R.drawable.share_module_default, "");
        mShare.shareUrlToWeiXinMoment("title", "content", "https://example.com/book", R.drawable.share_module_default, "");

        // Each share gives exactly one callback, onPlatformNotInstall for WEIXIN, with no start
        // event before it.
        assertEquals(Arrays.asList("not installed WEIXIN", "not installed WEIXIN"), mEvents);
    }
}
