/*
 * Installs a plain WebViewClient, not RssWebClient, that blocks every URL load in the WebView and
 * acts only on weixin: links. For those it starts a viewer activity under request code 56, then
 * destroys the WebView.
 */
package com.obsalin.pay;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obsalin.core.JsAdapterHelper;
import com.obsalin.webview.RssWebConfig;

public class WeiXinPayWebConfig extends RssWebConfig {

    public WeiXinPayWebConfig(final Activity activity, WebView webView, final JsAdapterHelper jsAdapter) {
        super(activity, webView, jsAdapter);
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // After each page finishes, a script shows the page body's HTML in a JavaScript
                // alert.
                view.loadUrl("javascript:alert(document.body.innerHTML)");
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {

                Log.v("url", url);
                if (url.startsWith("weixin:")) {
                    Uri uri = Uri.parse(url);
                    final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        activity.startActivityForResult(intent, 56);
                    } catch (ActivityNotFoundException e) {
                        // 没有安装微信
                        e.printStackTrace();
                    }
                    // The WebView is destroyed whether or not an app handled the link.
                    view.destroy();
                }
                // Returning true for all URLs means no link navigation reaches the WebView's own
                // loader.
                return true;
            }
        };
        webView.setWebViewClient(webViewClient);
    }
}
