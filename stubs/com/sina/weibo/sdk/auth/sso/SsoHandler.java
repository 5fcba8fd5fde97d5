// Stand-in for the Weibo SDK 4.x sign-in handler: starts the Weibo app with the installed
// AuthInfo for its result; the answer comes back in the activity's onActivityResult.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.WbAuthListener;

public class SsoHandler {
    public static final int REQUEST_SSO = 61;
    private final Activity activity;

    public SsoHandler(Activity activity) {
        this.activity = activity;
    }

    public void authorizeClientSso(WbAuthListener listener) {
        Intent intent = new Intent(Intent.ACTION_MAIN).setPackage(WbSdk.WEIBO_PACKAGE);
        if (WbSdk.getAuthInfo() != null) intent.putExtras(WbSdk.getAuthInfo().getAuthBundle());
        // The listener is ignored here; the Weibo SDK reports the sign-in result to it.
        activity.startActivityForResult(intent, REQUEST_SSO);
    }
}
