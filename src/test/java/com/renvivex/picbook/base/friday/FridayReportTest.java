/*
 * Runs the Friday reporting path end to end in Robolectric. An app-style init starts the SDK,
 * events and crashes are written as files under friday_cache or friday_crash in the app's files
 * directory, and flushUntil drives uploads to a local FridayCollector until a condition holds.
 * setUp and tearDown both release the SDK, so each test starts with no running instance, and
 * tearDown also restores the previous default crash handler. Tests that model a process ending
 * call release and then init again, so the only state carried over is what was left on disk.
 */
package com.renvivex.picbook.base.friday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.Process;

import com.renvivex.app.EventQueue;
import com.renvivex.core.FridayAgent;
import com.renvivex.core.FridayKeys;
import com.renvivex.core.FridaySettings;
import com.renvivex.core.util.AppInfo;
import com.renvivex.crash.CrashHandler;
import com.renvivex.stubs.server.FridayCollector;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Friday as the app sets it up: events and crashes go through the file cache to the report collector. */
@RunWith(RobolectricTestRunner.class)
public class FridayReportTest {
    private Context context;
    private FridayCollector collector;
    /**
     * Saved before any test can install Friday's crash handler or its own, so a replaced default
     * does not leak into later tests in the same JVM.
     */
    private Thread.UncaughtExceptionHandler systemHandler;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // the SDK is a process-wide singleton that an earlier test's application may have started
        FridayAgent.release();
        collector = new FridayCollector();
        systemHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Set before any init so the SDK reports to this test's collector; tests that need failing
        // uploads point it elsewhere before calling initAsTheApp.
        FridaySettings.setReportUrl(collector.url());
    }

    @After
    public void tearDown() {
        FridayAgent.release();
        // Crash tests replace the process-wide default handler, so it is put back here even when
        // an assertion failed.
        Thread.setDefaultUncaughtExceptionHandler(systemHandler);
        collector.stop();
    }

    /** Flushes as the app does and runs the main looper (Volley answers there) until done. */
    private void flushUntil(long timeoutMs, BooleanSupplier done) throws InterruptedException {
        // Returns quietly on timeout rather than failing; the caller's assertions report what did
        // not arrive. For example, flushUntil(1500, () -> false) runs roughly a dozen flush rounds
        // of at least 100 ms each and then returns.
        for (long end = System.currentTimeMillis() + timeoutMs; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            FridayAgent.flushNow();
            Thread.sleep(100);
            // Without idling, responses queued on Robolectric's paused main looper never run, so
            // an upload would not complete and its cache file would not be removed.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** As PicBookApplication.initFriday: init, then a listener that says the SDK is ready. */
    private void initAsTheApp() {
        FridayEventHelper.INSTANCE.init(context, "friday-key");
        FridayEventHelper.INSTANCE.setFridayInitListener(() -> true);
    }

    private int files(String folder) {
        File[] files = new File(context.getFilesDir(), folder).listFiles();
        // listFiles returns null when the folder does not exist yet, which is counted as 0 files.
        return files == null ? 0 : files.length;
    }

    @Test
    public void eventReachesTheCollectorAndItsCacheFileIsDeleted() throws Exception {
        initAsTheApp();
        FridayEventHelper.INSTANCE.onEventWithTwoProps("open_book", new String[]{"book_id", "b42"}, new String[]{"page", "3"});

        // Waits for both conditions so the final assertions never run between the collector
        // receiving the event and the cache file being deleted.
        flushUntil(20000, () -> collector.event("open_book") != null && files("friday_cache") == 0);
        JSONObject event = collector.event("open_book");
        assertNotNull(event);
        assertEquals("b42", event.getString("book_id"));
        assertEquals("3", event.getString("page"));
        assertEquals(AppInfo.getDeviceId(context), event.getString("device_id"));
        // app_key is checked in the $cp object of the first report received, not in the event
        // itself.
        assertEquals("friday-key", collector.reports().get(0).getJSONObject("$cp").getString("app_key"));
        assertEquals(0, files("friday_cache"));
    }

    @Test
    public void failedUploadKeepsTheCacheFileForTheNextUpload() throws Exception {
        FridayCollector down = new FridayCollector();
        // A collector that is started and then stopped leaves a URL where nothing listens, so
        // every upload to it fails.
        down.stop();
        FridaySettings.setReportUrl(down.url());
        initAsTheApp();
        FridayEventHelper.INSTANCE.onEventWithProp("turn_page", new String[]{"page", "3"});

        // First wait until the event is on disk; only then do the failed rounds show that a failed
        // upload leaves the file in place.
        flushUntil(20000, () -> files("friday_cache") > 0);
        flushUntil(1500, () -> false); // a few failed rounds
        assertEquals(1, files("friday_cache"));

        // The SDK is not reinitialised here: the next flushes of the same instance must reach the
        // live collector with the kept file.
        FridaySettings.setReportUrl(collector.url());
        flushUntil(20000, () -> collector.event("turn_page") != null && files("friday_cache") == 0);
        assertEquals("3", collector.event("turn_page").getString("page"));
        assertEquals(0, files("friday_cache"));
    }

    @Test
    public void javaCrashIsWrittenAndSentOnTheNextStart() throws Exception {
        FridayCollector down = new FridayCollector();
        down.stop();
        FridaySettings.setReportUrl(down.url());
        initAsTheApp();
        // The handler is called directly on the test thread instead of throwing; ShadowProcess
        // records the kill rather than ending the JVM.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // With the server down, the crash is still on disk after the handler returns.
        assertEquals(1, files("friday_crash"));
        FridayAgent.release(); // the process ends

        FridaySettings.setReportUrl(collector.url());
        // Second start: the crash file from the previous run must be sent and then deleted.
        initAsTheApp();
        flushUntil(20000, () -> collector.event("crash") != null && files("friday_crash") == 0);
        JSONObject crash = collector.event("crash");
        assertEquals(FridayKeys.CrashType.JAVA_CRASH, crash.getString("name"));
        assertTrue(crash.getString("value").contains("IllegalStateException: boom"));
        assertEquals(0, files("friday_crash"));
    }

    @Test
    public void javaCrashGoesOnToTheHandlerThatWasTheDefaultBefore() throws Exception {
        // a new process: its crash handler is made at Friday's start, after the system's (or another reporter's)
        Field made = CrashHandler.class.getDeclaredField("instance");
        made.setAccessible(true);
        Object processHandler = made.get(null);
        // Clearing the static instance makes init build a new crash handler, which captures the
        // test's handler below as the previous default; the finally block puts the old instance
        // back for later tests.
        made.set(null, null);
        try {
            List<Throwable> before = new CopyOnWriteArrayList<>();
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> before.add(e));
            initAsTheApp();
            IllegalStateException boom = new IllegalStateException("boom");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
            // Exactly one forwarded call, carrying the same throwable object.
            assertEquals(Arrays.asList(boom), before);
            assertEquals(1, files("friday_crash"));
        } finally {
            made.set(null, processHandler);
        }
    }

    @Test
    public void queuedEventsStillArriveAfterOneTheSinkFailsOn() throws Exception {
        List<Object> taken = new CopyOnWriteArrayList<>();
        EventQueue queue = new EventQueue(event -> {
            if ("unwritable".equals(event)) {
                // The first event makes the sink throw; the queue must keep going with the next
                // event.
                throw new IllegalStateException("sink failed");
            }
            taken.add(event);
        });
        queue.enqueue("unwritable");
        queue.enqueue("next");
        for (long end = System.currentTimeMillis() + 5000; taken.isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        // Shut down before asserting so no further events can be taken after the check.
        queue.shutdown();
        // The failed event is not recorded or retried; only the next event arrives.
        assertEquals(Arrays.asList("next"), taken);
    }

    @Test
    public void endedSessionIsReportedWithItsLengthOnTheNextStart() throws Exception {
        initAsTheApp();
        // The activity is only created, not set up; the lifecycle calls below receive it as their
        // argument.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        FridayAgent.onResume(activity);
        // The 200 ms sleep sets the lower bound asserted for the reported duration; the upper
        // bound matches the flush timeout.
        Thread.sleep(200);
        FridayAgent.onPause(activity);
        FridayAgent.release(); // the process ends

        FridaySettings.setReportUrl(collector.url());
        initAsTheApp();
        flushUntil(20000, () -> collector.event(FridayKeys.EventName.APP_DURATION) != null);
        long duration = collector.event(FridayKeys.EventName.APP_DURATION).getLong("duration");
        assertTrue("duration " + duration, duration >= 200 && duration < 20000);
    }
}
