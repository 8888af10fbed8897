/*
 * Robolectric tests that run the update check and download against a MengYouUpdateServer started
 * on the loopback address for each test. MengYouConfig's host points at that server, and the
 * shadow ConnectivityManager reports a connected Wi-Fi network. setUp wires a DownLoadService into
 * bindService and keeps its binder, so a test either calls doDownload directly or goes through
 * UpgradeHelper and its dialog. Listener callbacks fill the statuses and downloadEvents lists, and
 * waitFor polls them while idling the main looper. tearDown waits for the pool and the looper to
 * settle before it stops the server.
 */
package com.evrebex.myou.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.evrebex.myou.IDownloadInterface;
import com.evrebex.myou.MengYouConfig;
import com.evrebex.myou.update.model.Update;
import com.renvivex.picbook.base.R;
import com.renvivex.picbook.base.upgrade.UpgradeDialogFragment;
import com.renvivex.picbook.base.upgrade.UpgradeHelper;
import com.renvivex.stubs.server.MengYouUpdateServer;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.upgrade.UpgradeStateListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.security.MessageDigest;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Supplier;

/**
 * The MengYou update path against the loopback update server: check (MengYouUpdateAgent), download in the bound
 * DownLoadService (Downloader, DownloadTask), MD5 check, install intent; as UpgradeHelper and its dialog drive it.
 */
@RunWith(RobolectricTestRunner.class)
public class MengYouUpdateTest {
    /**
     * The served APK: 4096 fixed bytes, the same in every run, so their MD5, which is also the
     * name of the downloaded file, stays stable.
     */
    private static final byte[] APK = new byte[4096];

    static {
        for (int i = 0; i < APK.length; i++) {
            APK[i] = (byte) (i * 31 + 7);
        }
    }

    private Application app;
    private MengYouUpdateServer server;
    private IDownloadInterface binder;
    /**
     * Synchronized lists, so adds from callbacks and reads from waitFor need no further locking,
     * whatever thread each runs on.
     */
    private final List<Integer> statuses = Collections.synchronizedList(new ArrayList<>());
    private final List<String> downloadEvents = Collections.synchronizedList(new ArrayList<>());
    /**
     * Overwritten by every check result, so a result without an Update leaves it null, as the
     * unknown-key test asserts.
     */
    private Update update;

    /**
     * The pool's busy-thread count at setUp, the baseline tearDown waits to fall back to.
     */
    private int busyBefore;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The application's push start asked the push gateway, unreachable here, on the serial AsyncTask executor,
        // where its retries take minutes: the update requests (AsyncTasks too) go to the pool instead.
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Tasks that are already running, such as the push start's request, are counted here, so
        // tearDown waits only for the tasks this test added.
        busyBefore = ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount();
        // each test has its own files folder, but FileProvider keeps the roots it parsed first
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        server = new MengYouUpdateServer().start();
        // Version 111 is one above the app's own versionCode of 110, so a check with the app's
        // code finds an update, while a check that sends 111 gets none.
        server.putVersion(MengYouConfig.getAppKey(app), 111, "1.1.1", APK);
        MengYouConfig.setHostName(server.getHost());
        DownLoadService service = Robolectric.setupService(DownLoadService.class);
        // bindService for DownLoadService now connects to this service instance, so
        // UpgradeHelper's binding reaches the same service the test drives through binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownLoadService.class), service.onBind(null));
        // asInterface on an in-process binder returns the Stub itself, so binder calls go straight
        // into the service.
        binder = IDownloadInterface.Stub.asInterface(service.onBind(null));
    }

    @After
    public void tearDown() throws Exception {
        // lets the test's own tasks end; the push start's host request (and Bugly's check) may stay busy on the pool
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end
                && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > busyBefore; ) {
            Thread.sleep(50);
        }
        // and their ends on the main thread: a download counts as running until its onPostExecute
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    private MengYouUpdateAgent newAgent() {
        MengYouUpdateAgent agent = new MengYouUpdateAgent(app, true);
        agent.setDownloadListener(new SimpleMengYouDownloadListener() {
            @Override
            public void onDownloadFailed(int code, String reason, Update u) {
                downloadEvents.add("failed " + code);
            }

            @Override
            public void onDownloadSuccess(String path, Update u) {
                downloadEvents.add("success " + new File(path).getName());
            }
        });
        return agent;
    }

    /**
     * A null versionCode calls update() with the app's own values; otherwise the key, package and
     * version are sent explicitly. waitFor returns as soon as statuses holds any entry, so a
     * second check in one test needs the list cleared first.
     */
    private void checkUpdate(String appKey, String versionCode) {
        MengYouUpdateAgent agent = newAgent();
        agent.setUpdateListener(new MengYouUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, Update u) {
                update = u;
                statuses.add(updateStatus);
            }
        });
        if (versionCode == null) {
            agent.update();
        } else {
            agent.update(appKey, app.getPackageName(), versionCode);
        }
        waitFor(() -> !statuses.isEmpty());
    }

    /** What the upgrade dialog's "upgrade now" does: doDownload(0, update) on the bound service. */
    private Intent downloadAndWaitForInstall() throws Exception {
        binder.doDownload(0, update);
        // getNextStartedActivity gives null until an activity start is recorded, and waitFor
        // treats null as not yet.
        return waitFor(() -> shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void olderVersionIsOfferedDownloadedVerifiedAndInstalled() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UpgradeHelper.Companion.checkUpgrade(activity, newAgent()); // sends the app's own versionCode, 110
        // waitFor keeps polling until the fragment with tag "upgrade" exists, then returns it.
        UpgradeDialogFragment dialog = waitFor(() ->
                (UpgradeDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("upgrade"));
        shadowOf(Looper.getMainLooper()).idle();
        // "upgrade now" dismisses the dialog; as on a device, it is gone before the download service connects
        dialog.getView().findViewById(R.id.upgrade_right_now_tv).performClick();
        // Applies the dismissal at once, so the dialog is detached before the service's connection
        // arrives.
        activity.getSupportFragmentManager().executePendingTransactions();
        Intent install = waitFor(() -> shadowOf(app).getNextStartedActivity());
        // A null activity shows the dialog was gone, yet the download and install still happened.
        assertNull(dialog.getActivity());

        // The expected file is named by the payload's MD5 in hex, inside the download folder.
        File apk = new File(PreferenceUtil.getDownloadPath(app), md5(APK));
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // A content scheme means the APK is exposed through FileProvider rather than as a file
        // path.
        assertEquals("content", install.getData().getScheme());
        assertTrue(install.getData().getPath().endsWith("/" + apk.getName()));
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        assertEquals(Arrays.asList("success " + apk.getName()), downloadEvents);
    }

    @Test
    public void currentVersionGetsNoUpdateAndAnUnknownAppKeyAnError() {
        checkUpdate(MengYouConfig.getAppKey(app), "111");
        // One check, one status: the current version returns this status and no Update.
        assertEquals(Arrays.asList(1), statuses);
        statuses.clear();
        checkUpdate("unknown-key", "110");
        assertEquals(Arrays.asList(10), statuses);
        assertNull(update);
        // No Range header was recorded, so neither check started a download.
        assertTrue(server.apkRanges.isEmpty());
    }

    @Test
    public void wrongMd5FailsTheDownload() throws Exception {
        checkUpdate(null, null);
        // Both MD5 fields now hold a value that does not match the served bytes.
        update.fileMd5 = update.fullFileMd5 = "0123456789abcdef0123456789abcdef";
        binder.doDownload(0, update);
        waitFor(() -> !downloadEvents.isEmpty());
        assertEquals(Arrays.asList("failed 12"), downloadEvents);
        assertEquals("Download failed, error 12", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        waitFor(() -> new File(PreferenceUtil.getDownloadPath(app)).list().length == 0); // the bad file is deleted
        // and the download folder is left to the app alone: no other app may write in it
        assertFalse(Files.getPosixFilePermissions(new File(PreferenceUtil.getDownloadPath(app)).toPath())
                .contains(PosixFilePermission.OTHERS_WRITE));
    }

    @Test
    public void brokenDownloadResumesWithRangeAndASecondRequestDoesNotCancelIt() throws Exception {
        checkUpdate(null, null);
        // The server stops after 2048 bytes, half of 4096.
        server.stallNextDownloadAfter(APK.length / 2);
        binder.doDownload(0, update);
        binder.doDownload(0, update); // a second "upgrade now" while the first runs
        Intent install = waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertTrue(install.getData().getPath().endsWith(update.fullFileMd5));
        // Only two requests reached the server, the first from byte 0 and the resume from byte
        // 2048, so the second doDownload neither cancelled the first nor started its own.
        assertEquals(Arrays.asList("bytes=0-", "bytes=" + APK.length / 2 + "-"), server.apkRanges);
        assertEquals(Arrays.asList("success " + update.fullFileMd5), downloadEvents);
    }

    @Test
    public void downloadWithoutEtagCompletes() throws Exception {
        // The server then sends no ETag header, and the download must complete without one.
        server.sendEtag = false;
        checkUpdate(null, null);
        downloadAndWaitForInstall();
        assertEquals(Arrays.asList("success " + update.fullFileMd5), downloadEvents);
    }

    @Test
    public void apkAlreadyDownloadedUnderAnotherNameIsInstalledWithoutDownload() throws Exception {
        checkUpdate(null, null);
        File dir = new File(PreferenceUtil.getDownloadPath(app));
        dir.mkdirs();
        // The same bytes are stored under a name other than the MD5.
        Files.write(new File(dir, "kept.apk").toPath(), APK);
        Intent install = downloadAndWaitForInstall();
        // The existing file is used even under its own name, and no Range request shows that
        // nothing was downloaded.
        assertTrue(install.getData().getPath().endsWith("/kept.apk"));
        assertTrue(server.apkRanges.isEmpty());
    }

    @Test
    public void updateServerDownFallsBackToBugly() throws Exception {
        // Copy-on-write, so Bugly's callback may add from any thread while waitFor reads.
        List<Boolean> buglyChecks = new CopyOnWriteArrayList<>();
        Beta.upgradeStateListener = new UpgradeStateListener() {
            @Override
            public void onUpgrading(boolean isManual) {
                buglyChecks.add(isManual);
            }

            @Override
            public void onUpgradeFailed(boolean isManual) {
            }

            @Override
            public void onUpgradeSuccess(boolean isManual) {
            }

            @Override
            public void onUpgradeNoVersion(boolean isManual) {
            }

            @Override
            public void onDownloadCompleted(boolean isManual) {
            }
        };
        // Port 0 picks a free local port; closing the socket at the end of try leaves that port
        // with no listener, so the update request cannot connect.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            MengYouConfig.setHostName("127.0.0.1:" + closed.getLocalPort());
        }
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UpgradeHelper.Companion.checkUpgrade(activity, newAgent()); // the error comes with a null Update
        waitFor(() -> !buglyChecks.isEmpty());
        // Exactly one Bugly check ran, with isManual true.
        assertEquals(Arrays.asList(true), buglyChecks);
    }

    private static String md5(byte[] bytes) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            // Masking with 0xff keeps each byte positive before formatting, so byte -1 becomes 255
            // and prints as "ff". 16 digest bytes give 32 lowercase hex characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * Polls for up to 40 s, idling the main looper each round so posted callbacks run before the
     * condition is read. Any non-null value other than Boolean.FALSE ends the wait and is
     * returned: a Supplier giving false keeps waiting, while one giving a fragment returns it. An
     * interrupted sleep becomes an AssertionError.
     */
    private static <T> T waitFor(Supplier<T> condition) {
        long end = System.currentTimeMillis() + 40000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }
}
