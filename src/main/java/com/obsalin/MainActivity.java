/*
 * Builds the app's only screen. It prepares the storage folders, fills the window with a WebView,
 * binds the RssApp bridge and the web settings to it, then loads the home page. On a first start
 * it also asks for camera, microphone and storage permissions. Results from started activities,
 * and the return from the Alipay client, go to the bridge, which turns them into calls on the
 * page.
 */
package com.obsalin;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.obsalin.core.AppConfig;
import com.obsalin.core.JsAdapterHelper;
import com.obsalin.webview.RssWebConfig;

/**
 * 启动页：WebView 打开 assets 中的首页，页面经 RssApp 桥调用原生功能
 */
public class MainActivity extends Activity {
    public static final String HOME = "http://localhost/index.html";
    WebView webView;
    JsAdapterHelper jsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the bridge is built, because the bridge builds its photo, crop and pick
        // paths from AppConfig.fileCache.
        AppConfig.init(this);
        RelativeLayout layout = new RelativeLayout(this);
        webView = new WebView(this);
        layout.addView(webView);
        setContentView(layout);
        jsAdapter = new JsAdapterHelper(this, webView);
        new RssWebConfig(this, webView, jsAdapter);
        // The bundle is null only on a first creation, so a recreated activity, after a rotation
        // for example, does not ask again.
        if (savedInstanceState == null) {
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
        webView.loadUrl(HOME);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从支付宝客户端回来：只转告一次
        if (AppConfig.Pay_Ali_Resume == 56) {
            AppConfig.Pay_Ali_Resume = 0;
            jsAdapter.onActivityResult(56, RESULT_CANCELED, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        jsAdapter.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
