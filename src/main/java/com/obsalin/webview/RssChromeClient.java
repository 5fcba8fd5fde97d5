/*
 * Uses WebChromeClient's default behaviour unchanged; the activity and bridge are only stored.
 */
package com.obsalin.webview;

import android.app.Activity;
import android.webkit.WebChromeClient;

import com.obsalin.core.JsAdapterHelper;

/**
 * 系统WebChromeClient类，用默认的对话框、进度和标题处理
 */
public class RssChromeClient extends WebChromeClient {
    Activity activity;
    JsAdapterHelper jsAdapter;

    public RssChromeClient(Activity activity, JsAdapterHelper jsAdapter) {
        this.activity = activity;
        this.jsAdapter = jsAdapter;
    }
}
