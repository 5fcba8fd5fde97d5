/*
 * Installs a WebView client that hands alipay-scheme links either to an external app or, when no
 * app can open them, to AliPayWebView. A matching link never loads in this WebView. Any other link
 * returns false and loads normally. When an external app is launched, a timer sets the shared
 * AppConfig.Pay_Ali_Resume value two seconds later.
 */
package com.obsalin.pay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obsalin.core.AppConfig;
import com.obsalin.core.JsAdapterHelper;
import com.obsalin.webview.RssWebClient;
import com.obsalin.webview.RssWebConfig;

import java.util.Timer;
import java.util.TimerTask;

public class AliAppConfig extends RssWebConfig {

    public AliAppConfig(final Activity activity, WebView webView, final JsAdapterHelper jsAdapter) {
        super(activity, webView, jsAdapter);
        WebViewClient webViewClient = new RssWebClient(activity, webView, jsAdapter) {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                Log.v("aliapp", url);
                if (url.startsWith("alipay")) {
                    // 链接由本地处理，不再载入；WebView 在这次回调之后才销毁
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            view.destroy();
                        }
                    });
                    Uri uri = Uri.parse(url);
                    final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // A null component means no installed activity handles the alipay URI. The
                    // page's extras from jsAdapter.jsondict then go to the in-app AliPayWebView
                    // instead, under request code 56.
                    ComponentName componentName = intent.resolveActivity(activity.getPackageManager());
                    if (componentName == null) {
                        Intent i = new Intent(activity, AliPayWebView.class);
                        i.putExtras(jsAdapter.jsondict);
                        activity.startActivityForResult(i, 56);
                    } else {
                        // The value is written on the timer's own thread 2000 ms after scheduling.
                        // cancel ends that thread after its single run.
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                AppConfig.Pay_Ali_Resume = 56;
                                timer.cancel();
                            }
                        }, 2000);
                        activity.startActivity(intent);
                    }
                    return true;
                }
                return false;
            }
        };
        webView.setWebViewClient(webViewClient);
    }
}
