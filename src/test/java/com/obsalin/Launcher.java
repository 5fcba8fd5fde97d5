/*
 * Starts MainActivity under Robolectric and prints what it shows instead of asserting anything. It
 * prints the loaded URL, the class behind RssApp, and the first lines of the home page as the
 * WebViewClient serves them.
 */
package com.obsalin;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebResourceResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Starts the app under Robolectric: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowWebView web = shadowOf(activity.webView);
        System.out.println("Loaded URL: " + web.getLastLoadedUrl());
        System.out.println("Bridge: RssApp -> " + web.getJavascriptInterface("RssApp").getClass().getName());
        // Asks the installed WebViewClient for the page just as the WebView would, so the assets
        // route is used.
        WebResourceResponse page = web.getWebViewClient().shouldInterceptRequest(activity.webView, web.getLastLoadedUrl());
        System.out.println("Served as " + page.getMimeType() + ":");
        BufferedReader reader = new BufferedReader(new InputStreamReader(page.getData(), "UTF-8"));
        // Past the end of the page readLine gives null, which is printed as "null".
        for (int i = 0; i < 12; i++) {
            System.out.println("  " + reader.readLine());
        }
    }
}
