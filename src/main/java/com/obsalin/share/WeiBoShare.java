/*
 * Shares a title, description and thumbnail image to the Weibo client through the Weibo SDK, using
 * the "title", "desc" and "imgurl" values of jsondict. Share checks that the client is installed
 * and sets up the SDK with the app key and return URL from AppConfig. It then registers a
 * WbShareHandler, kept in a field, and builds and sends the message on a new thread. The three
 * callbacks only log the outcome.
 */
package com.obsalin.share;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.obsalin.core.AppConfig;
import com.obsalin.core.JsAdapterHelper;
import com.obsalin.net.HttpConnectionHelper;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;

/**
 * 分享
 */
public class WeiBoShare extends ShareHelper implements WbShareCallback {
    private WbShareHandler shareHandler;

    public WeiBoShare(JsAdapterHelper jsAdapter) {
        super(jsAdapter);
    }

    @Override
    public void Share() {
        // When the client is missing, the user only sees a toast and nothing else runs.
        if (!WbSdk.isWbInstall(jsAdapter.activity)) {
            Toast.makeText(jsAdapter.activity, "微博客户端没有安装，请安装后在使用此功能", Toast.LENGTH_LONG).show();
        }
        else
        {
            try {
                AuthInfo authInfo = new AuthInfo(jsAdapter.activity, AppConfig.weibo_appkey, AppConfig.weibo_return_url, "all");
                WbSdk.install(jsAdapter.activity, authInfo);
            }
            catch(Exception ex)
            {
                // An SDK setup failure is shown as a toast, and the handler setup after the catch
                // still runs.
                Toast.makeText(jsAdapter.activity, ex.getMessage(), Toast.LENGTH_LONG).show();
            }
            shareHandler = new WbShareHandler(jsAdapter.activity);
            shareHandler.registerApp();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The new Handler passed to HttpConnectionHelper needs a Looper on the current
                    // thread. A plain worker thread has none, so without this call the Handler
                    // constructor throws.
                    Looper.prepare();
                    WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
                    weiboMessage.textObject = new TextObject();
                    weiboMessage.textObject.title = jsondict.getString("title");
                    weiboMessage.textObject.text = jsondict.getString("desc");
                    weiboMessage.imageObject = new ImageObject();
                    weiboMessage.imageObject.setThumbImage(new HttpConnectionHelper(jsondict.getString("imgurl"), new Handler()).getimage());
                    shareHandler.shareMessage(weiboMessage, true);
                }
            }).start();
        }
    }

    @Override
    public void onWbShareSuccess() {
        Log.v("onWbShareSuccess", "onWbShareSuccess");
    }

    @Override
    public void onWbShareCancel() {
        Log.v("onWbShareCancel", "onWbShareCancel");
    }

    @Override
    public void onWbShareFail() {
        Log.v("onWbShareFail", "onWbShareFail");
    }
}
