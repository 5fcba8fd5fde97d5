package com.obsalin.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obsalin.Page;
import com.obsalin.core.AppConfig;
import com.obsalin.core.EncryptHelper;
import com.obsalin.core.GraphicHelper;
import com.obsalin.webview.WebConfig;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class FileJobsTest {
    private Page page;
    private HttpServer server;
    private String base;
    /**
     * Body for every path except /upload and /fail; filling it from seed 7 makes it identical on
     * every run.
     */
    private final byte[] served = new byte[300000];
    /**
     * Written on the server's thread and read by the test after onComplete, so it is volatile for
     * visibility across threads.
     */
    private volatile byte[] uploaded;

    @Before
    public void start() throws Exception {
        new Random(7).nextBytes(served);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = served;
            int code = 200;
            if (exchange.getRequestURI().getPath().equals("/upload")) {
                // The whole request body is kept so the multipart headers and file content can be
                // searched afterwards.
                uploaded = exchange.getRequestBody().readAllBytes();
                body = "{\"saved\":\"yes\",\"count\":1}".getBytes(StandardCharsets.UTF_8);
            } else if (exchange.getRequestURI().getPath().equals("/fail")) {
                exchange.getRequestBody().readAllBytes();
                body = "boom".getBytes(StandardCharsets.UTF_8);
                code = 500;
            }
            // A length of 0 in sendResponseHeaders means chunked transfer with no Content-Length,
            // so /get tests a download whose size is not known ahead of time.
            exchange.sendResponseHeaders(code, exchange.getRequestURI().getPath().equals("/get") ? 0 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        page = new Page();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private String cached(String url, String ext) {
        // Rebuilds the cache path the download uses, for example fileCache + md5(url) in lower
        // case + ".bin" for data.bin.
        return AppConfig.fileCache + EncryptHelper.Md5(url).toLowerCase() + ext;
    }

    @Test
    public void downloadGoesToTheCacheWithItsCallbacks() throws Exception {
        String url = base + "/data.bin";
        page.call("downfile", new JSONObject().put("url", url).toString());
        JSONObject started = page.await("RssAppDownFileCallBack", "onStart");
        assertEquals(cached(url, ".bin"), started.getString("path"));
        // onStart reports the full size, 300000 here, taken from the response length.
        assertEquals(served.length, started.getInt("filesize"));
        String marker = page.await("RssAppDownFileCallBack", "onComplete").getString("marker");
        assertEquals(EncryptHelper.Md5(url).toLowerCase(), marker);
        // The downsize in onProgress must reach the full 300000 bytes.
        assertEquals(served.length, page.await("RssAppDownFileCallBack", "onProgress").getInt("downsize"));
        assertArrayEquals(served, Files.readAllBytes(new File(cached(url, ".bin")).toPath()));
    }

    @Test
    public void chunkedDownloadWithoutASuffixAndAFailedOne() throws Exception {
        // The URL has no file suffix and the reply has no length, so the test reads the path from
        // onStart instead of deriving it with cached.
        page.call("downfile", new JSONObject().put("url", base + "/get?id=3").toString());
        String path = page.await("RssAppDownFileCallBack", "onStart").getString("path");
        page.await("RssAppDownFileCallBack", "onComplete");
        assertArrayEquals(served, Files.readAllBytes(new File(path).toPath()));
        // A 500 reply ends in onError rather than onComplete.
        page.call("downfile", new JSONObject().put("url", base + "/fail").toString());
        page.await("RssAppDownFileCallBack", "onError");
    }

    @Test
    public void softUpdateHandsTheApkToTheInstaller() throws Exception {
        String url = base + "/app.apk";
        page.call("downfile", new JSONObject().put("action", "softupdate").put("url", url).toString());
        page.await("RssAppDownFileCallBack", "onComplete");
        ShadowActivity activity = shadowOf(page.activity);
        Intent install = null;
        // The installer intent may be started some time after onComplete, so the started-activity
        // queue is polled every 20 ms for up to 5 s.
        for (long end = System.currentTimeMillis() + 5000; install == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            install = activity.getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is passed as a URI to the cached .apk path with the package-archive mime type.
        assertEquals(cached(url, ".apk"), install.getData().getPath());
        assertArrayEquals(served, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    @Test
    public void uploadFromAPathPostsTheFile() throws Exception {
        File file = new File(AppConfig.fileCache + "note.txt");
        Files.write(file.toPath(), "hello upload".getBytes(StandardCharsets.UTF_8));
        page.call("upfile", new JSONObject().put("path", file.getPath()).put("url", base + "/upload").toString());
        // size must exceed the 12 bytes of file content, so it is not the bare file length.
        assertTrue(page.await("RssAppUpFileCallBack", "onStart").getInt("size") > 12);
        JSONObject done = page.await("RssAppUpFileCallBack", "onComplete");
        assertEquals("yes", done.getString("saved"));
        assertEquals(1, done.getInt("count"));
        String body = new String(uploaded, StandardCharsets.UTF_8);
        // The multipart field is named upfile and keeps the file's own name.
        assertTrue(body.contains("name=\"upfile\"; filename=\"note.txt\""));
        assertTrue(body.contains("hello upload"));
    }

    @Test
    public void uploadErrorsAnswerOnError() throws Exception {
        File file = new File(AppConfig.fileCache + "note.txt");
        Files.write(file.toPath(), "hello upload".getBytes(StandardCharsets.UTF_8));
        // Each row holds path, url, maxsize and the text the error must contain: empty path, a
        // path with no extension, empty url, a 10-byte limit against a 12-byte file, and the
        // server's 500 body "boom".
        String[][] cases = {
                {"", base + "/upload", "", "path"},
                {"noextension", base + "/upload", "", "文件类型出错"},
                {file.getPath(), "", "", "地址没有设置"},
                {file.getPath(), base + "/upload", "10", "maxsize"},
                {file.getPath(), base + "/fail", "", "boom"}};
        for (String[] c : cases) {
            JSONObject call = new JSONObject().put("path", c[0]).put("url", c[1]);
            // maxsize is sent only when a row gives one, so the other rows run without it.
            if (!c[2].isEmpty()) call.put("maxsize", Integer.parseInt(c[2]));
            page.call("upfile", call.toString());
            String error = page.await("RssAppUpFileCallBack", "onError").getString("error");
            assertTrue(c[3] + " in " + error, error.contains(c[3]));
        }
        // Clearing the active network makes an otherwise valid upload answer onError with a
        // network message.
        shadowOf((ConnectivityManager) page.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        page.call("upfile", new JSONObject().put("path", file.getPath()).put("url", base + "/upload").toString());
        assertTrue(page.await("RssAppUpFileCallBack", "onError").getString("error").contains("网络"));
    }

    @Test
    public void galleryPickIsCroppedThumbnailedAndUploaded() throws Exception {
        // An 800 by 400 source cut to width 200 keeps its 2:1 ratio, giving 200 by 100, which is
        // why the thumbnail height checked below is 100.
        Bitmap picture = Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888);
        GraphicHelper.save(picture, AppConfig.fileCache + "picked.jpg");
        page.call("upfile", new JSONObject().put("action", "gallery").put("cut", true).put("width", 200).put("url", base + "/upload").toString());
        ShadowActivity activity = shadowOf(page.activity);
        ShadowActivity.IntentForResult pick = activity.getNextStartedActivityForResult();
        // The gallery pick uses request code 21, and its result must lead to a crop intent.
        assertEquals(21, pick.requestCode);
        activity.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(AppConfig.fileCache + "picked.jpg"))));
        ShadowActivity.IntentForResult crop = activity.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The test itself writes cut.jpg into the cache before returning an empty crop result, and
        // the upload that follows is named thumbnail.jpg.
        GraphicHelper.save(picture, AppConfig.fileCache + "cut.jpg");
        activity.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        page.await("RssAppUpFileCallBack", "onComplete");
        // ISO-8859-1 maps every byte to one char, so the binary JPEG part cannot break the search
        // for the header.
        assertTrue(new String(uploaded, StandardCharsets.ISO_8859_1).contains("filename=\"thumbnail.jpg\""));
        assertEquals(100, BitmapFactory.decodeFile(AppConfig.fileCache + "thumbnail.jpg").getHeight());
    }

    @Test
    public void recordingHandedBackIsUploaded() throws Exception {
        page.call("video", new JSONObject().put("url", base + "/upload").toString());
        ShadowActivity.IntentForResult record = shadowOf(page.activity).getNextStartedActivityForResult();
        File video = new File(AppConfig.fileCache + "123.mp4");
        Files.write(video.toPath(), "video bytes".getBytes(StandardCharsets.UTF_8));
        // Copies the launching intent's extras, url among them, and adds path and native=true, the
        // same extras RecordVideoActivity returns.
        Intent back = new Intent().putExtras(record.intent).putExtra("path", video.getPath()).putExtra("native", true);
        shadowOf(page.activity).receiveResult(record.intent, Activity.RESULT_OK, back);
        page.await("RssAppUpFileCallBack", "onComplete");
        assertTrue(new String(uploaded, StandardCharsets.UTF_8).contains("filename=\"123.mp4\""));
    }

    @Test
    public void webClientRules() throws Exception {
        WebView webView = page.webView;
        WebViewClient client = page.web.getWebViewClient();
        // mailto, geo and tel links leave the web view as ACTION_VIEW intents carrying the same
        // URL.
        for (String url : new String[]{"mailto:a@b.c", "geo:1,2", "tel:123"}) {
            assertTrue(client.shouldOverrideUrlLoading(webView, url));
            Intent intent = shadowOf(page.activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(url, intent.getDataString());
        }
        // After unresolvable starts are made to throw, tel still returns true; an http URL stays
        // in the web view, and a missing localhost file is not intercepted.
        shadowOf(page.activity.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:123"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://example.com/"));
        assertNull(client.shouldInterceptRequest(webView, "http://localhost/missing.css"));

        // Network images stay blocked while the page loads and are unblocked in onPageFinished.
        assertTrue(webView.getSettings().getBlockNetworkImage());
        client.onPageFinished(webView, "http://localhost/index.html");
        assertFalse(webView.getSettings().getBlockNetworkImage());

        CookieManager.getInstance().setCookie(webView.getUrl(), "a=1");
        CookieManager.getInstance().setCookie(webView.getUrl(), "b=2");
        WebConfig config = new WebConfig(page.activity, webView, page.bridge);
        // getCookie picks one name out of several cookies for the current URL and returns an empty
        // string for an absent name.
        assertEquals("2", config.getCookie("b"));
        assertEquals("", config.getCookie("c"));
        View parent = (View) webView.getParent();
        // The two margins together take 150 px from the 1000 px parent, leaving the web view 850.
        config.setMargin(100, 50);
        parent.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        assertEquals(850, webView.getMeasuredHeight());

        // A download the web view passes on with a video mime type is answered as onMediaDown
        // carrying its url.
        page.web.getDownloadListener().onDownloadStart(base + "/movie.mp4", "", "", "video/mp4", 10);
        page.idle();
        assertEquals(base + "/movie.mp4", page.answer("RssAppDownFileCallBack").getString("url"));
        assertEquals("onMediaDown", page.answer("RssAppDownFileCallBack").getString("adapter"));
    }

    @Test
    public void imagesComeFromTheCacheOnceDownloaded() throws Exception {
        WebView webView = page.webView;
        WebViewClient client = page.web.getWebViewClient();
        String url = base + "/photo.png";
        // The first request for an image is not intercepted and starts a download to the cache;
        // after it completes, the same URL is served from the cache with a mime type taken from
        // the .png suffix.
        assertNull(client.shouldInterceptRequest(webView, url));
        page.await("RssAppDownFileCallBack", "onComplete");
        WebResourceResponse hit = client.shouldInterceptRequest(webView, url);
        assertEquals("image/png", hit.getMimeType());
        assertArrayEquals(served, hit.getData().readAllBytes());
    }
}
