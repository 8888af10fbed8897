package com.renvivex.mobile.apm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.room.Room;

import com.renvivex.mobile.apm.data.NetworkDataSource;
import com.renvivex.mobile.apm.data.db.room.APMDatabase;
import com.renvivex.mobile.apm.data.db.room.entity.AppLaunchRecord;
import com.renvivex.mobile.apm.data.db.room.entity.NetworkRecord;
import com.renvivex.mobile.apm.manager.ApmManager;
import com.renvivex.mobile.apm.network.ReportClient;
import com.renvivex.mobile.apm.trace.okhttp.ApmEventListener;
import com.renvivex.mobile.net.NetManagerConfig;
import com.renvivex.mobile.net.OkHttpNetManager;
import com.renvivex.stubs.server.ApmCollector;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/** APM: records in the hand-written Room DB; OkHttp calls traced, uploaded as spans, then deleted. */
@RunWith(RobolectricTestRunner.class)
public class ApmTracingTest {

    /** Room refuses the main thread, which is the test's thread here. */
    private static <T> T offMain(Callable<T> job) throws Exception {
        FutureTask<T> task = new FutureTask<>(job);
        new Thread(task).start();
        return task.get(20, TimeUnit.SECONDS);
    }

    /**
     * APM started as the app starts it, and the app's OkHttp client, as PicBookApplication.initHttp hands it
     * ApmEventListener.FACTORY. The APM store is emptied: it is process-wide, and rows of earlier tests'
     * application calls would fill the batches.
     */
    private static Call.Factory tracedClient(Context context) throws Exception {
        ApmManager.getInstance().init(context, "apm-app", "1.1.0", false);
        OkHttpNetManager.init(context, new NetManagerConfig(Collections.emptyList(), false, false,
                "http://127.0.0.1/", "http://127.0.0.1/", "http://127.0.0.1/", null, ApmEventListener.FACTORY));
        NetworkDataSource stored = new NetworkDataSource();
        offMain(() -> {
            stored.delete(stored.queryAll());
            return null;
        });
        return OkHttpNetManager.getInstance().getRetrofit().callFactory();
    }

    @Test
    public void recordsAreStoredAndReadBackThroughApmDatabase() throws Exception {
        APMDatabase db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), APMDatabase.class).build();
        NetworkRecord call = new NetworkRecord();
        call.setUniqueId("call-1");
        call.setHost("api.example");
        call.setStatusCode(404);
        call.setHttpStartTime(1000L);
        AppLaunchRecord launch = new AppLaunchRecord();
        launch.setTraceId("trace-1");
        launch.setSpanId("span-1");
        launch.setStartTime(500L);
        launch.setLaunchCostTime(120L);
        offMain(() -> {
            db.networkDao().insert(call);
            db.appLaunchDao().insert(launch);
            return null;
        });

        List<NetworkRecord> calls = offMain(() -> db.networkDao().getAll());
        List<AppLaunchRecord> launches = offMain(() -> db.appLaunchDao().getAll());
        assertEquals(1, calls.size());
        assertEquals("call-1", calls.get(0).getUniqueId());
        assertEquals("api.example", calls.get(0).getHost());
        assertEquals(404, calls.get(0).getStatusCode());
        assertEquals(Long.valueOf(1000L), calls.get(0).getHttpStartTime());
        assertNull(calls.get(0).getDnsStartTime());
        assertEquals("trace-1", launches.get(0).getTraceId());
        assertEquals("span-1", launches.get(0).getSpanId());
        assertEquals(Long.valueOf(120L), launches.get(0).getLaunchCostTime());

        offMain(() -> {
            db.networkDao().delete(calls);
            db.appLaunchDao().delete(launches);
            return null;
        });
        assertEquals(0, (int) offMain(() -> db.networkDao().count() + db.appLaunchDao().count()));
        db.close();
    }

    @Test
    public void tracedCallsReachTheCollectorAsSpansAndReportedRowsAreDeleted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ApmCollector collector = new ApmCollector();
        try {
            ReportClient.setCollectorUrl(collector.url());
            Call.Factory client = tracedClient(context);
            int calls = 20; // the default batch size: the 20th stored call starts the upload
            CountDownLatch done = new CountDownLatch(calls);
            for (int i = 0; i < calls; i++) {
                client.newCall(new Request.Builder().url(collector.url() + "?page=" + i).build()).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        done.countDown();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        response.body().string();
                        done.countDown();
                    }
                });
            }
            assertTrue(done.await(20, TimeUnit.SECONDS));

            List<JSONObject> httpSpans = new ArrayList<>();
            for (long end = System.currentTimeMillis() + 20000; httpSpans.size() < calls && System.currentTimeMillis() < end; ) {
                Thread.sleep(100);
                // the application's own calls share the batches: what is left below the batch size goes on a flush
                ApmManager.getInstance().flush();
                httpSpans.clear();
                for (JSONObject span : collector.spans()) {
                    // the test's calls only: the app's own calls (in this and earlier tests) go through the same client
                    if ("HTTP".equals(span.getString("spanName")) && span.getString("url").equals("127.0.0.1" + ApmCollector.PATH)) {
                        httpSpans.add(span);
                    }
                }
            }
            assertEquals(calls, httpSpans.size());
            JSONObject span = httpSpans.get(0);
            assertEquals("HTTP_REQUEST", span.getString("spanType"));
            assertEquals("127.0.0.1" + ApmCollector.PATH, span.getString("url"));
            assertEquals("GET", span.getString("httpMethod"));
            assertEquals(400, span.getInt("statusCode"));
            assertEquals("apm-app", span.getString("appId"));
            assertEquals("1.1.0", span.getString("version"));

            int left = -1;
            for (long end = System.currentTimeMillis() + 20000; left != 0 && System.currentTimeMillis() < end; ) {
                Thread.sleep(100);
                left = offMain(() -> new NetworkDataSource().count());
            }
            assertEquals(0, left);
        } finally {
            collector.stop();
        }
    }

    @Test
    public void recordsOfAFailedUploadAreSentAgainThoughAnotherReportRanMeanwhile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ApmCollector collector = new ApmCollector();
        // a collector that answers 500 once the test lets it
        CountDownLatch received = new CountDownLatch(1);
        CountDownLatch answer = new CountDownLatch(1);
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext(ApmCollector.PATH, exchange -> {
            received.countDown();
            try {
                answer.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        try {
            Call.Factory client = tracedClient(context);
            NetworkDataSource stored = new NetworkDataSource();
            Callable<Integer> storedCalls = () -> {
                int n = 0;
                for (NetworkRecord r : stored.queryAll()) {
                    n += ApmCollector.PATH.equals(r.getPath()) ? 1 : 0;
                }
                return n;
            };
            int calls = 2;
            for (int i = 0; i < calls; i++) {
                offMain(() -> {
                    client.newCall(new Request.Builder().url(collector.url()).build()).execute().close();
                    return null;
                });
            }
            for (long end = System.currentTimeMillis() + 20000; offMain(storedCalls) < calls && System.currentTimeMillis() < end; ) {
                Thread.sleep(100);
            }

            ReportClient.setCollectorUrl("http://127.0.0.1:" + failing.getAddress().getPort() + ApmCollector.PATH);
            Callable<Void> flush = () -> {
                ApmManager.getInstance().flush();
                return null;
            };
            offMain(flush);
            assertTrue(received.await(20, TimeUnit.SECONDS));
            // a second report while the first upload waits: every record is claimed, nothing to send
            offMain(flush);
            answer.countDown();

            ReportClient.setCollectorUrl(collector.url());
            int sent = 0;
            int left = -1;
            for (long end = System.currentTimeMillis() + 20000; (sent < calls || left != 0) && System.currentTimeMillis() < end; ) {
                Thread.sleep(100);
                offMain(flush);
                sent = 0;
                for (JSONObject span : collector.spans()) {
                    sent += span.optString("url").equals("127.0.0.1" + ApmCollector.PATH) ? 1 : 0;
                }
                left = offMain(storedCalls);
            }
            assertEquals(calls, sent);
            assertEquals(0, left);
        } finally {
            collector.stop();
            failing.stop(0);
        }
    }
}
