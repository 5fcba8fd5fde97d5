/*
 * Sets up a WebView for the app's pages. It enables JavaScript and storage and points the
 * geolocation and app caches at AppConfig.dataCache. It installs RssWebClient, RssChromeClient and
 * a download listener that hands each download URL to jsAdapter as an "onMediaDown" bundle.
 * setMargin and getCookie act on the same WebView afterwards.
 */
package com.obsalin.webview;

import android.app.Activity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.obsalin.core.AppConfig;
import com.obsalin.core.JsAdapterHelper;
import com.obsalin.core.RssBundle;
import com.obsalin.net.NetHelper;

/**
 * 基类
 */
public class WebConfig {
    WebView webView;
    Activity activity;

    public WebConfig(Activity activity, WebView webView, final JsAdapterHelper jsAdapter) {
        this.activity = activity;
        this.webView = webView;
        WebSettings set = webView.getSettings();
        //基本信息
        set.setJavaScriptEnabled(true);
        set.setDomStorageEnabled(true);
        set.setAppCacheEnabled(true);
        set.setDatabaseEnabled(true);
        // Pages loaded from file URLs may not read other files or other origins, though file
        // access itself stays enabled below.
        set.setAllowUniversalAccessFromFileURLs(false);
        set.setAllowFileAccessFromFileURLs(false);
        set.setMediaPlaybackRequiresUserGesture(false);
        set.setSaveFormData(false);
        String databaseDir = AppConfig.dataCache;
        set.setGeolocationDatabasePath(databaseDir);
        set.setAppCachePath(databaseDir);
        set.setCacheMode(WebSettings.LOAD_DEFAULT);
        //属性设置
        set.setJavaScriptCanOpenWindowsAutomatically(true);
        set.setAllowFileAccess(true);
        set.setNeedInitialFocus(true);
        set.setGeolocationEnabled(true);
        // Network images stay blocked until RssWebClient.onPageFinished lifts the block.
        set.setBlockNetworkImage(true);
        set.setLoadsImagesAutomatically(true);
        set.setSupportZoom(true);
        set.setUseWideViewPort(true);
        set.setLoadWithOverviewMode(true);
        set.setBuiltInZoomControls(false);
        //webview设置
        webView.requestFocusFromTouch();
        webView.requestFocus();
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setInitialScale(100);
        webView.clearHistory();
        webView.clearFormData();
        //监听
        webView.setWebViewClient(new RssWebClient(activity, webView, jsAdapter));
        webView.setWebChromeClient(new RssChromeClient(activity,jsAdapter));
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                jsAdapter.RssAppDownFileCallBack(new RssBundle("onMediaDown").keyvalue("url", url).getBundle());
            }
        });
    }

    /**
     * 重设边距
     */
    public WebConfig setMargin(int top, int bottom) {
        // With both parent-aligned rules, the margins set the view's extent: top 100 and bottom 50
        // leave it the parent's height minus 150 pixels. The params are RelativeLayout ones, so
        // the rules apply under a RelativeLayout parent. The method returns this so that calls can
        // chain.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.topMargin = top;
        params.bottomMargin = bottom;
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        webView.setLayoutParams(params);
        return this;
    }

    /**
     * 获取Cookie
     *
     * @param key 名称
     */
    public String getCookie(String key) {
        CookieManager cookieManager = CookieManager.getInstance();
        // Returns "" when offline, when the current page has no cookies, or when no cookie
        // matches.
        if (NetHelper.isNetworkConnected(activity)) {
            String cookieString = cookieManager.getCookie(webView.getUrl());
            if (cookieString != null) {
                String[] cookies = cookieString.split(";");
                int len = cookies.length;
                for (int i = 0; i < len; i++) {
                    // A cookie matches only when it starts with the key followed by "=". In "a=1;
                    // sid=xyz", key "sid" gives "xyz" and key "s" matches nothing. Among duplicate
                    // names, the first one wins.
                    if (cookies[i].trim().indexOf(key + "=") == 0)
                        return cookies[i].trim().substring((key + "=").length());
                }
            }
        }
        return "";
    }
}
