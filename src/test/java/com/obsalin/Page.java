/*
 * Drives a started MainActivity from the page's side. call passes arguments to the bridge and runs
 * the main looper. idle records each javascript: URL the WebView loads as tasks run, and answers
 * and answer parse those URLs back into JSON. waitFor and await poll while work on other threads
 * finishes. The record is cleared on each call, so answers only ever come from the latest one.
 */
package com.obsalin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.obsalin.core.JsAdapterHelper;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The started app as its page sees it: calls go in through RssApp.Adapter, answers are the
 * javascript: URLs the WebView loads.
 */
public class Page {
    /**
     * setup runs create, start and resume, so the WebView and bridge exist when the constructor
     * reads them.
     */
    public final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    public final MainActivity activity = controller.get();
    public final ShadowWebView web;
    public final JsAdapterHelper bridge;
    public final WebView webView;
    /**
     * URLs are kept here because the shadow only remembers the last one loaded.
     */
    private final List<String> loaded = new ArrayList<>();

    public Page() {
        webView = activity.webView;
        web = shadowOf(webView);
        bridge = (JsAdapterHelper) web.getJavascriptInterface("RssApp");
    }

    /** Calls a module; the answers kept are those from this call on. */
    public String call(String module, String json) {
        loaded.clear();
        String result = bridge.Adapter(module, json);
        // Every module but sql is posted to the main looper, so nothing answers until the looper
        // runs.
        idle();
        return result;
    }

    /** Runs the main thread's tasks one at a time, keeping every URL the WebView loads. */
    public void idle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        String last = web.getLastLoadedUrl();
        while (!looper.isIdle()) {
            // Tasks run one at a time so a callback loaded by one task is seen before the next one
            // replaces it.
            looper.runOneTask();
            String url = web.getLastLoadedUrl();
            // Only a change from the previous URL counts, so two identical callbacks in a row are
            // recorded once.
            if (url != null && !url.equals(last) && url.startsWith("javascript:")) loaded.add(url);
            last = url;
        }
    }

    /** The callbacks named NAME so far, as their JSON objects. */
    public List<JSONObject> answers(String name) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (String url : loaded) {
            String prefix = "javascript:" + name + "(";
            // Drops the prefix and the closing parenthesis, so javascript:onScan({"qrcode":"x"})
            // yields {"qrcode":"x"}.
            if (url.startsWith(prefix)) found.add(new JSONObject(url.substring(prefix.length(), url.length() - 1)));
        }
        return found;
    }

    /** The last callback named NAME. */
    public JSONObject answer(String name) throws Exception {
        List<JSONObject> found = answers(name);
        assertTrue("no answer on " + name + " in " + loaded, !found.isEmpty());
        return found.get(found.size() - 1);
    }

    /** Waits up to 5 s, running the main thread's tasks, until done holds. */
    public void waitFor(BooleanSupplier done) throws Exception {
        // Runs the looper, checks the condition, then sleeps 20 ms, until the condition holds or 5
        // s pass.
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
        }
        // Fails if time ran out before the condition held.
        assertTrue(done.getAsBoolean());
    }

    /** Waits up to 10 s for work on other threads to answer NAME with the given adapter. */
    public JSONObject await(String name, String adapter) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            // Every answer since the call is searched, so the wanted adapter is found even if
            // other callbacks came after it.
            for (JSONObject json : answers(name)) {
                if (adapter.equals(json.optString("adapter"))) return json;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + adapter + " on " + name + " in " + loaded);
    }
}
