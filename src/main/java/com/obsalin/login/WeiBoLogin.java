/*
 * Starts Weibo single sign-on when the Weibo client is installed, after registering the app key
 * and redirect URL with the SDK. The success callback only logs and getUserInfo does nothing, so
 * no token or profile is passed on from this class. When the client is missing, only a toast is
 * shown.
 */
package com.obsalin.login;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.obsalin.core.AppConfig;
import com.obsalin.core.JsAdapterHelper;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

public class WeiBoLogin extends LoginHelper {
    SsoHandler ssoHandler;
    public WeiBoLogin(JsAdapterHelper jsAdapter) {
        super(jsAdapter);
    }

    @Override
    public void login() {
        if (!WbSdk.isWbInstall(jsAdapter.activity)) {
            Toast.makeText(jsAdapter.activity, "微博客户端没有安装，请安装后在使用此功能", Toast.LENGTH_LONG).show();
        } else {
            try {
                // A failure to register the app key and redirect URL is only shown as a toast; the
                // SSO request below is still attempted.
                AuthInfo authInfo = new AuthInfo(jsAdapter.activity, AppConfig.weibo_appkey, AppConfig.weibo_return_url, "all");
                WbSdk.install(jsAdapter.activity, authInfo);
            }catch (Exception e){
                Toast.makeText(jsAdapter.activity,e.getMessage(), Toast.LENGTH_LONG).show();
            }
            // Kept in a field rather than a local variable, so the instance still holds the
            // handler after login returns.
            ssoHandler = new SsoHandler(jsAdapter.activity);
            ssoHandler.authorizeClientSso(new WbAuthListener() {
                @Override
                public void onSuccess(Oauth2AccessToken oauth2AccessToken) {
                    Log.v("oauth2AccessToken", "oauth2AccessToken");
                }

                @Override
                public void cancel() {

                }

                @Override
                public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {

                }
            });
        }
    }

    @Override
    public void getUserInfo(Bundle bundle){

    }
}
