/*
 * Signs in through the QQ SDK and later turns the login response into the user's profile for the
 * script side. login creates the SDK instance on first use and keeps it in the static tencent
 * field, which getUserInfo shares, so login must have run before getUserInfo is called.
 * getUserInfo parses the token response and installs the token and openid on that instance. It
 * then requests the profile and hands it to the adapter's login callback together with the openid.
 */
package com.obsalin.login;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.obsalin.core.AppConfig;
import com.obsalin.core.JsAdapterHelper;
import com.obsalin.core.RssBundle;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QQLogin extends LoginHelper {
    public static Tencent tencent;
    public QQLogin(JsAdapterHelper jsAdapter){
        super(jsAdapter);
    }

    @Override
    public void login(){
        if (tencent==null)  tencent=Tencent.createInstance(AppConfig.qq_appid,jsAdapter.activity);
        // When QQ is not installed, only a toast is shown and no login starts.
        if (!tencent.isQQInstalled(jsAdapter.activity)) {
            Toast.makeText(jsAdapter.activity,"QQ客户端没有安装，请安装后在使用此功能",Toast.LENGTH_LONG).show();
        }else {
            // These callbacks only log the outcome; nothing here passes it on.
            tencent.login(jsAdapter.activity, "all", new IUiListener() {
                @Override
                public void onComplete(Object o) {
                    Log.v("tencent",  o.toString());
                }

                @Override
                public void onError(UiError uiError) {
                    Log.v("tencent","onError");
                }

                @Override
                public void onCancel() {
                    Log.v("tencent","onCancel");
                }
            });
        }
    }

    @Override
    public void getUserInfo(final Bundle bundle){
        new Thread() {
            @Override
            public void run() {
                try {
                    // key_response must be JSON with access_token, expires_in and openid; a
                    // missing key throws into the catch, which reports the exception through the
                    // login callback.
                    JSONObject json=new JSONObject(bundle.getString("key_response"));
                    tencent.setAccessToken(json.getString("access_token"), json.getString("expires_in"));
                    tencent.setOpenId( json.getString("openid"));
                    UserInfo userInfo=new UserInfo(jsAdapter.activity,tencent.getQQToken());
                    userInfo.getUserInfo(new IUiListener() {
                        @Override
                        public void onComplete(Object o) {
                            // The profile's JSON fields are copied into the bundle and openid is
                            // added from the instance set above; onError and onCancel below send
                            // no callback.
                            jsAdapter.RssAppLoginCallBack(new RssBundle().onComplete().keyvalue((JSONObject)o).keyvalue("openid",tencent.getOpenId()).getBundle());
                        }

                        @Override
                        public void onError(UiError uiError) {

                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    jsAdapter.RssAppLoginCallBack(new RssBundle().onError(e).getBundle());
                }
            }
        }.start();
    }

}
