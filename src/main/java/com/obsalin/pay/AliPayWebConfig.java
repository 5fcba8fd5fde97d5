/*
 * Routes URL loads in the in-app payment WebView. Alipay-scheme links are swallowed, and quit or
 * back URLs close the activity. Every other URL first posts a message whose what value tells the
 * listening handler whether to show a back button, then defers to RssWebClient's own decision.
 */
package com.obsalin.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obsalin.core.JsAdapterHelper;
import com.obsalin.webview.RssWebClient;
import com.obsalin.webview.RssWebConfig;

public class AliPayWebConfig extends RssWebConfig {

    /**
     * Static so AliPayWebView can swap in its own handler. Until then, messages go to this default
     * Handler, whose base handleMessage does nothing with them.
     */
    public static Handler webviewhandler = new Handler();

    public AliPayWebConfig(final Activity activity, WebView webView, final JsAdapterHelper jsAdapter) {
        super(activity, webView, jsAdapter);
        WebViewClient webViewClient = new RssWebClient(activity, webView, jsAdapter) {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                Log.v("alipay", url);
                boolean shouldOverride = false;
                if (url.startsWith("alipay")) {
                    shouldOverride = true;
                } else {
                    if (url.endsWith("pay/quit") || url.indexOf("pay/back") > 0) {
                        activity.finish();
                        shouldOverride = true;
                        return shouldOverride;
                    }
                    Message message = new Message();
                    // For example, a URL containing h5Continue.htm after its first character sends
                    // 1, and an ordinary checkout page sends 0.
                    message.what = url.indexOf("h5Continue.htm") > 0 || url.startsWith("https://mclient.alipay.com/h5/back") ? 1 : 0;
                    AliPayWebConfig.webviewhandler.sendMessage(message);

                    shouldOverride = super.shouldOverrideUrlLoading(view, url);
                }
                return shouldOverride;
            }
        };
        webView.setWebViewClient(webViewClient);
    }
}
