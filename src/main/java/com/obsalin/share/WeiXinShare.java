/*
 * Shares a web page link to WeChat through its open SDK, using the "url", "title", "desc",
 * "imgurl" and "action" values of jsondict. Share registers the app id from AppConfig. Only if
 * that succeeds does it build the page message with its thumbnail on a new thread and send it. A
 * failed registration ends silently.
 */
package com.obsalin.share;

import android.os.Handler;
import android.os.Looper;

import com.obsalin.core.AppConfig;
import com.obsalin.core.EncryptHelper;
import com.obsalin.core.JsAdapterHelper;
import com.obsalin.net.HttpConnectionHelper;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 分享
 */
public class WeiXinShare extends ShareHelper {
    public WeiXinShare(JsAdapterHelper jsAdapter) {
        super(jsAdapter);
    }

    @Override
    public void Share() {
        final IWXAPI iwxapi = WXAPIFactory.createWXAPI(jsAdapter.activity, AppConfig.weixin_appid);
        if (iwxapi.registerApp(AppConfig.weixin_appid)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Needed because the new Handler given to HttpConnectionHelper requires a
                    // Looper on this worker thread.
                    Looper.prepare();
                    WXWebpageObject wxWebpageObject = new WXWebpageObject();
                    wxWebpageObject.webpageUrl = jsondict.getString("url");
                    WXMediaMessage wxMediaMessage = new WXMediaMessage(wxWebpageObject);
                    wxMediaMessage.title = jsondict.getString("title");
                    wxMediaMessage.description = jsondict.getString("desc");
                    wxMediaMessage.setThumbImage(new HttpConnectionHelper(jsondict.getString("imgurl"), new Handler()).getimage());
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // The transaction id is the MD5 of a random double's text, such as "0.42...",
                    // so each request gets its own id.
                    req.transaction = EncryptHelper.Md5(Math.random() + "");
                    req.message = wxMediaMessage;
                    // "appwxsession" sends to a chat and "appwxfavorite" to favorites. Any other
                    // action goes to the timeline.
                    switch (jsondict.getString("action")) {
                        case "appwxsession":
                            req.scene = SendMessageToWX.Req.WXSceneSession;
                            break;
                        case "appwxfavorite":
                            req.scene = SendMessageToWX.Req.WXSceneFavorite;
                            break;
                        default:
                            req.scene = SendMessageToWX.Req.WXSceneTimeline;
                            break;
                    }
                    iwxapi.sendReq(req);
                }
            }).start();
        }
    }
}
