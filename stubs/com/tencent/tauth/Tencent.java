// Stand-in for the QQ connect SDK's Tencent entry (the SDK is not served by a registry):
// only the members this app calls. It asks the package manager whether QQ is installed,
// starts the QQ app with what it was given for login and share, and keeps the token.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

public class Tencent {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final int REQUEST_LOGIN = 60;
    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Starts QQ for its sign-in; the answer comes back in the activity's onActivityResult. */
    public int login(Activity activity, String scope, IUiListener listener) {
        // The listener is never called in this stub, unlike the QQ SDK, which delivers the sign-in
        // result to it.
        Intent intent = new Intent(Intent.ACTION_MAIN).setPackage(QQ_PACKAGE)
                .putExtra("appid", token.getAppId()).putExtra("scope", scope);
        activity.startActivityForResult(intent, REQUEST_LOGIN);
        return 0;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        // The listener is ignored here as well; the QQ SDK reports share completion, errors and
        // cancel to it.
        share(activity, params, "qq");
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, "qzone");
    }

    private void share(Activity activity, Bundle params, String target) {
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(QQ_PACKAGE)
                .putExtras(params).putExtra("appid", token.getAppId()).putExtra("target", target);
        activity.startActivity(intent);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public String getOpenId() {
        return token.getOpenId();
    }

    public QQToken getQQToken() {
        return token;
    }
}
