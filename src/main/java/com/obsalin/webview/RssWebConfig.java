/*
 * Applies the WebConfig setup to a WebView unchanged, adding no settings or behaviour of its own.
 */
package com.obsalin.webview;

import android.app.Activity;
import android.webkit.WebView;

import com.obsalin.core.JsAdapterHelper;

public class RssWebConfig extends WebConfig{
    public RssWebConfig(Activity activity, WebView webView, JsAdapterHelper jsAdapter) {
        super(activity, webView, jsAdapter);
    }
}
