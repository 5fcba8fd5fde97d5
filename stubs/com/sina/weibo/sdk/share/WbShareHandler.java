// Stand-in for the Weibo SDK 4.x share handler: starts the Weibo app with the message's title,
// text and thumbnail and the installed AuthInfo.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    private final Activity activity;
    private boolean registered;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        registered = WbSdk.getAuthInfo() != null;
        return registered;
    }

    /**
     * clientOnly is ignored here; in the Weibo SDK it decides whether sharing may fall back to the
     * web.
     */
    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WbSdk.WEIBO_PACKAGE);
        if (registered) intent.putExtras(WbSdk.getAuthInfo().getAuthBundle());
        if (message.textObject != null) {
            intent.putExtra(Intent.EXTRA_TITLE, message.textObject.title).putExtra(Intent.EXTRA_TEXT, message.textObject.text);
        }
        if (message.imageObject != null) intent.putExtra("thumb", message.imageObject.thumb);
        activity.startActivity(intent);
    }
}
