// Stand-in for the Weibo SDK 4.x app settings: app key, redirect URL and scope.
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.os.Bundle;

public class AuthInfo {
    private final Bundle bundle = new Bundle();

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        bundle.putString("appKey", appKey);
        bundle.putString("redirectUri", redirectUrl);
        bundle.putString("scope", scope);
    }

    public Bundle getAuthBundle() {
        return bundle;
    }
}
