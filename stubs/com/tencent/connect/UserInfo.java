// Stand-in for the QQ connect SDK's user info request. There is no QQ server here: it answers
// from the token it was handed (openid, access_token, expires_in), never with a profile.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        try {
            // Answers at once from the token; the QQ SDK fetches the profile from its server.
            listener.onComplete(new JSONObject().put("openid", token.getOpenId())
                    .put("access_token", token.getAccessToken()).put("expires_in", token.getExpiresIn()));
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage()));
        }
    }
}
