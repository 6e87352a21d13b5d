/*
 * Upload tests against a local MockWebServer. imagePickerWithAlbumCapure takes a JSON list of
 * files and a callback name. Each file is sent as a multipart request. Each result comes back as a
 * cb(...) script in the mainAPP page, and the floating view shows an i/n count. The shared stored
 * keys "uploadTask" and "uploadCompletePos" let a restart resume unfinished files. await couples
 * the upload threads to the hand-driven main looper. Further tests check UploadManager's success
 * rule, SpUtils value types and ProgressInfo.
 */
package com.alranex.powermobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alranex.powermobile.network.UploadBean;
import com.alranex.powermobile.network.UploadManager;
import com.alranex.powermobile.network.progressmanager.body.ProgressInfo;
import com.alranex.powermobile.utils.SpUtils;
import com.alranex.powermobile.widget.FloatView;
import com.alranex.powermobile.widget.RoundProgressBar;

import io.dcloud.feature.internal.sdk.SDK;

import okhttp3.Call;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    /**
     * JUnit builds a new instance for each test, so every test gets a fresh server and response
     * queue, started in grant and shut down in stop.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * Holds each distinct, non-empty progress string in the order it was first seen.
     */
    private final List<String> progress = new ArrayList<>();
    private Application app;

    @Before
    public void grant() throws IOException {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        server.start();
    }

    @After
    public void stop() throws IOException {
        server.shutdown();
    }

    /** Runs the main looper while the uploads' threads work, until done. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // The loop makes at most 500 passes of 10 ms real sleep plus 16 ms of looper time, about 5
        // s real and 8 s looped, before the final assertion fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * When exists is false, only the path is returned and no file is made, so the upload hits
     * FileNotFoundException.
     */
    private String file(String name, boolean exists) throws IOException {
        File file = new File(app.getCacheDir(), name);
        if (exists) {
            try (FileWriter out = new FileWriter(file)) {
                out.write("content of " + name);
            }
        }
        return file.getPath();
    }

    /**
     * The values are spliced in unescaped, so the names used in these tests contain no quotes or
     * backslashes.
     */
    private String bean(String name, boolean exists) throws IOException {
        return "{\"name\":\"" + name + "\",\"fullPath\":\"" + file(name, exists) + "\",\"site\":\"" + server.url("/upload")
                + "\",\"KeyValue\":\"K\",\"KeyWord\":\"W\",\"token\":\"T\"}";
    }

    private FloatView floatView(Activity activity) {
        return activity.findViewById(R.id.floatView);
    }

    private void watchProgress(Activity activity) {
        RoundProgressBar bar = activity.findViewById(R.id.roundProgressBarView);
        // progressStr is read through reflection because the bar exposes no getter; empty values,
        // before the first count, are ignored.
        String shown = ReflectionHelpers.getField(bar, "progressStr");
        if (!shown.isEmpty() && !progress.contains(shown)) {
            progress.add(shown);
        }
    }

    @Test
    public void uploadsEachFileWithTheFloatingView() throws Exception {
        // answered a little later, so the view shows the first file's progress meanwhile
        server.enqueue(new MockResponse().setBody("{\"code\":200}").setHeadersDelay(200, TimeUnit.MILLISECONDS));
        server.enqueue(new MockResponse().setBody("{\"code\":200,\"n\":2}"));
        DCloudActivity web = Robolectric.buildActivity(DCloudActivity.class).setup().get();
        SDK.Page main = SDK.openWebview(web, "mainAPP");
        // Two files with the callback name "cb", so two cb scripts are expected in order.
        web.imagePickerWithAlbumCapure("[" + bean("a.txt", true) + "," + bean("b.txt", true) + "]", "cb");

        // The title shows the first file's name as soon as the list is given, before any response.
        assertEquals("a.txt", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
        RecordedRequest first = server.takeRequest(5, TimeUnit.SECONDS);
        String body = first.getBody().readUtf8();
        assertTrue(body.contains("name=\"FileData\"; filename=\"a.txt\""));
        assertTrue(body.contains("content of a.txt"));
        // The bean's KeyValue, KeyWord and token are sent as lower-case form fields next to
        // FileData.
        assertTrue(body.contains("name=\"keyvalue\"") && body.contains("name=\"keyword\"") && body.contains("name=\"token\""));
        await(() -> {
            watchProgress(web);
            return main.scripts.size() == 2;
        });
        // Each server body reaches cb as a JSON-escaped string literal, in upload order.
        assertEquals(Arrays.asList("cb(\"{\\\"code\\\":200}\")", "cb(\"{\\\"code\\\":200,\\\"n\\\":2}\")"), main.scripts);
        assertEquals(2, server.getRequestCount());
        // Because of the first response's delay, the first count seen is 1/2.
        assertEquals("1/2", progress.get(0));
        assertTrue(progress.contains("2/2"));
        assertEquals("上传完毕", ((TextView) web.findViewById(R.id.tv_result)).getText().toString());

        await(() -> floatView(web) == null);
        // Once the view is gone, the offset it stood at is stored, and the task list is cleared to
        // the empty default.
        assertEquals(320 - 165, SpUtils.Companion.getParam(web, "offsetX", -1)); // where it stood
        assertEquals("", SpUtils.Companion.getParam(web, "uploadTask", ""));
    }

    @Test
    public void failedUploadsReportErrorAndTheNextFileGoes() throws Exception {
        // A body code of 500 counts as a failure even with HTTP 200; the missing file fails before
        // sending; only a.txt and c.txt reach the server.
        server.enqueue(new MockResponse().setBody("{\"code\":500}"));
        server.enqueue(new MockResponse().setBody("{\"code\":200}").setHeadersDelay(300, TimeUnit.MILLISECONDS));
        DCloudActivity web = Robolectric.buildActivity(DCloudActivity.class).setup().get();
        SDK.Page main = SDK.openWebview(web, "mainAPP");
        web.imagePickerWithAlbumCapure("[" + bean("a.txt", true) + "," + bean("missing.txt", false) + ","
                + bean("c.txt", true) + "]", "cb");
        await(() -> main.scripts.size() >= 2);
        // The body-code failure reports its error as the string "null", matching the "failed null"
        // seen from UploadManager directly.
        assertEquals("cb(\"{\\\"error\\\" : \\\"null\\\"}\")", main.scripts.get(0));
        assertEquals("上传失败", ((TextView) web.findViewById(R.id.tv_result)).getText().toString());
        await(() -> main.scripts.size() >= 3);
        assertTrue(main.scripts.get(1).startsWith("cb(\"{\\\"error\\\" : \\\"java.io.FileNotFoundException"));
        assertEquals("cb(\"{\\\"code\\\":200}\")", main.scripts.get(2));
        assertEquals(2, server.getRequestCount());
        await(() -> floatView(web) == null);
    }

    @Test
    public void filesAddedWhileTheViewLeavesGoAloneAfterIt() throws Exception {
        ShadowChoreographer.setPaused(true); // so the view takes its time to come and leave
        // The one-second delay keeps the first upload open while the paused frames slow the view.
        server.enqueue(new MockResponse().setBody("{\"code\":200}").setHeadersDelay(1, TimeUnit.SECONDS));
        server.enqueue(new MockResponse().setBody("{\"code\":200,\"n\":2}"));
        DCloudActivity web = Robolectric.buildActivity(DCloudActivity.class).setup().get();
        SDK.Page main = SDK.openWebview(web, "mainAPP");
        web.imagePickerWithAlbumCapure("[" + bean("a.txt", true) + "]", "cb");
        await(() -> main.scripts.size() == 1);
        await(() -> floatView(web).isAnim()); // the view is leaving
        // This list arrives while the view is leaving, and must still be sent on its own with its
        // own cb call.
        web.imagePickerWithAlbumCapure("[" + bean("b.txt", true) + "]", "cb");
        await(() -> main.scripts.size() == 2);
        server.takeRequest();
        assertTrue(server.takeRequest().getBody().readUtf8().contains("filename=\"b.txt\""));
        await(() -> floatView(web) == null);
    }

    @Test
    public void restartResumesUnfinishedTasksOnly() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":200}").setHeadersDelay(1, TimeUnit.SECONDS));
        SpUtils.Companion.setParam(app, "uploadTask", "[" + bean("a.txt", true) + "," + bean("b.txt", true) + ","
                + bean("c.txt", true) + "]");
        // Three stored tasks with two completed: the list is cut to [c.txt] and the offset is
        // reset to 0 before sending.
        SpUtils.Companion.setParam(app, "uploadCompletePos", 2);
        DCloudActivity web = Robolectric.buildActivity(DCloudActivity.class).setup().get();
        // Six seconds of looper time reach the check that DCloudActivity schedules at creation,
        // which resumes the stored tasks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        // the trimmed list and its offset are stored, so no finished file goes again
        assertEquals(1, JSONArray.parseArray((String) SpUtils.Companion.getParam(app, "uploadTask", "")).size());
        assertEquals(0, SpUtils.Companion.getParam(app, "uploadCompletePos", -1));
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertTrue(request.getBody().readUtf8().contains("filename=\"c.txt\""));
        await(() -> floatView(web) == null);
        assertEquals(1, server.getRequestCount());
        assertEquals("", SpUtils.Companion.getParam(app, "uploadTask", ""));
    }

    /**
     * Calls UploadManager directly; the one-element array lets the anonymous callback, run off the
     * test thread, hand back its result to await.
     */
    private String[] upload(MockResponse response) throws Exception {
        server.enqueue(response);
        String[] result = new String[1];
        UploadBean bean = new UploadBean();
        bean.setSite(server.url("/u").toString());
        bean.setFullPath(file("a.txt", true));
        UploadManager.Companion.upLoad(bean, new UploadManager.DataCallBack() {
            public void requestSuccess(String body) {
                result[0] = "ok " + body;
            }

            public void requestFailure(Call call, Exception e) {
                result[0] = "failed " + e;
            }
        });
        await(() -> result[0] != null);
        return result;
    }

    @Test
    public void successNeedsHttp2xxAndCode200() throws Exception {
        assertEquals("ok {\"code\":200}", upload(new MockResponse().setBody("{\"code\":200}"))[0]);
        // An HTTP 500 fails even with code 200 in the body, and a code of 401 fails too; both
        // report a null exception.
        assertEquals("failed null", upload(new MockResponse().setResponseCode(500).setBody("{\"code\":200}"))[0]);
        assertEquals("failed null", upload(new MockResponse().setBody("{\"code\":401}"))[0]);
        // A body that is not JSON fails with the parser's JSONException.
        assertTrue(upload(new MockResponse().setBody("done"))[0].startsWith("failed org.json.JSONException"));
    }

    @Test
    public void storedValuesKeepTheirTypes() {
        // The request code is a stored counter starting at 0 and rising by one per call.
        assertEquals(0, SpUtils.Companion.getRequestCode(app));
        assertEquals(1, SpUtils.Companion.getRequestCode(app));
        assertEquals(2, SpUtils.Companion.getRequestCode(app));
        SpUtils.Companion.setParam(app, "b", true);
        SpUtils.Companion.setParam(app, "l", 5L);
        SpUtils.Companion.setParam(app, "d", 1.5);
        assertEquals(true, SpUtils.Companion.getParam(app, "b", false));
        assertEquals(5L, SpUtils.Companion.getParam(app, "l", 0L));
        assertEquals(7.0f, SpUtils.Companion.getParam(app, "d", 7.0f));
        // A Double stored under "d" does not come back: a Float default returns that default, and
        // a Double default returns null.
        assertNull(SpUtils.Companion.getParam(app, "d", 7.0));
    }

    @Test
    public void progressPercent() {
        // The percent is 512 of 1024 = 50, and -1 as the second argument gives 0.
        assertEquals(50, new ProgressInfo(512, 1024, 1000).getPercent());
        assertEquals(0, new ProgressInfo(512, -1, 1000).getPercent());
        assertEquals("512 B/s", new ProgressInfo(512, 1024, 1000).getSpeedString());
        // 3072 over 2000 ms is 1536 B/s, shown as 1.5 KB/s; 512 over 1000 ms stays in B/s.
        assertEquals("1.5 KB/s", new ProgressInfo(3072, 4096, 2000).getSpeedString());
    }
}
