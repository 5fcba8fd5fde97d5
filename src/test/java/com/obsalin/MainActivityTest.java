/*
 * Checks that start-up loads the home URL and binds a JsAdapterHelper as RssApp. It also checks
 * that the WebViewClient serves that URL as HTML defining the callback the bridge calls for
 * uploads.
 */
package com.obsalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebResourceResponse;

import com.obsalin.core.JsAdapterHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startShowsTheHomePageFromAssetsWithTheBridge() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowWebView web = shadowOf(activity.webView);
        assertEquals("http://localhost/index.html", web.getLastLoadedUrl());
        assertTrue(web.getJavascriptInterface("RssApp") instanceof JsAdapterHelper);
        WebResourceResponse page = web.getWebViewClient().shouldInterceptRequest(activity.webView, MainActivity.HOME);
        assertEquals("text/html", page.getMimeType());
        String html = new String(page.getData().readAllBytes(), StandardCharsets.UTF_8);
        // RssAppUpFileCallBack is the name JsAdapterHelper loads for upload results, so the page
        // must define it.
        assertTrue(html.contains("function RssAppUpFileCallBack"));
    }
}
