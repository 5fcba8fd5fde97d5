/*
 * Shares a link card to QQ or Qzone with the Tencent SDK. Title, desc, url and imgurl come from
 * the call's parameters that ShareHelper captured.
 */
package com.obsalin.share;

import android.os.Bundle;

import com.obsalin.core.AppConfig;
import com.obsalin.core.JsAdapterHelper;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

/**
 * 分享
 */
public class TencentShare extends ShareHelper {
    public TencentShare(JsAdapterHelper jsAdapter) {
        super(jsAdapter);
    }

    /**
     * Shares the jsondict title, desc, url and imgurl through QQ or Qzone, chosen by "action". Any
     * other action falls through the switch and shares nothing.
     */
    @Override
    public void Share() {
        // The Bundle keys are Tencent SDK parameter names. The jsondict values are passed as they
        // are, and missing ones as null.
        Bundle params = new Bundle();
        // A Tencent instance is made from the configured QQ app id on every share.
        Tencent mTencent = Tencent.createInstance(AppConfig.qq_appid, jsAdapter.activity);
        switch (jsondict.getString("action")) {
            case "appqq":
                params.putInt("req_type", 1);
                params.putString("title", jsondict.getString("title"));
                params.putString("summary", jsondict.getString("desc"));
                params.putString("targetUrl", jsondict.getString("url"));
                params.putString("imageUrl", jsondict.getString("imgurl"));
                // The listener is null, so the result of the share is never reported back.
                mTencent.shareToQQ(jsAdapter.activity, params, null);
                break;

            case "appqzone":
                params.putInt("req_type", 1);
                params.putString("title", jsondict.getString("title"));
                params.putString("summary", jsondict.getString("desc"));
                params.putString("targetUrl", jsondict.getString("url"));
                // Qzone takes imageUrl as a list of strings, while QQ takes one string, so the
                // single imgurl is wrapped in a one-element list.
                ArrayList<String> imgs = new ArrayList<>();
                imgs.add(jsondict.getString("imgurl"));
                params.putStringArrayList("imageUrl", imgs);
                mTencent.shareToQzone(jsAdapter.activity, params, null);
                break;
        }
    }
}
