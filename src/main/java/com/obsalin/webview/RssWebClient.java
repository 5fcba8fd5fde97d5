package com.obsalin.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obsalin.core.AppConfig;
import com.obsalin.core.EncryptHelper;
import com.obsalin.core.FileHelper;
import com.obsalin.core.JsAdapterHelper;
import com.obsalin.net.FileDownHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 系统WebViewClient类拦截WebView请求
 */
public class RssWebClient extends WebViewClient {
    Activity activity;
    JsAdapterHelper jsAdapter;
    WebView webView;
    /**
     * This is used as a regular expression with matches, so the whole extension must be exactly
     * jpg or png.
     */
    String cacheext="jpg|png";//缓存文件扩展
    public RssWebClient(Activity activity, WebView webView, JsAdapterHelper jsAdapter) {
        this.activity = activity;
        this.webView = webView;
        this.jsAdapter = jsAdapter;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // 没有能打开此链接的应用
                e.printStackTrace();
            }
            // Returning true keeps the WebView from loading the link even when no app could open
            // it.
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Images start loading only once the page has finished, because WebConfig blocks them at
        // setup.
        webView.getSettings().setBlockNetworkImage(false);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, final String url) {
        // The extension is everything after the last dot. ".../pic.png" gives "png", while
        // "pic.png?v=1" gives "png?v=1", which matches no case, keeps text/html and is never
        // cached.
        final String postfix = url.substring(url.lastIndexOf(".") + 1);
        String mimetype = "text/html";
        switch (postfix)
        {
            case "css":
                mimetype = "text/css";
                break;
            case "js":
                mimetype = "application/x-javascript";
                break;
            case "mp3":
                mimetype = "audio/mp3";
                break;
            case "mp4":
                mimetype = "video/mp4";
                break;
            case "jpg":
            case "png":
                mimetype = "image/"+postfix;
        }
        if (url.startsWith("http://localhost/")) {
            try {
                return new WebResourceResponse(mimetype, "utf-8", activity.getAssets().open(url.replace("http://localhost/", "")));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if(url.startsWith("http")&&postfix.matches(cacheext)) {
            try {
                final String cachepath = AppConfig.fileCache + EncryptHelper.Md5(url).toLowerCase() + "." + postfix;
                if (FileHelper.isFileExist(cachepath))
                    return new WebResourceResponse(mimetype, "utf-8", new FileInputStream(new File(cachepath, "")));
                else
                    jsAdapter.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            new FileDownHelper(jsAdapter).downFile(url, cachepath);
                        }
                    });
            }catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // The framework's default for this overload forwards to the String version above, so both
        // paths share its handling.
        return super.shouldInterceptRequest(view, request);
    }
}
