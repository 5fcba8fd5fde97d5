/*
 * Sends a WeChat authorization request for the user info scope; the reply is not handled in this
 * class.
 */
package com.obsalin.login;

import android.widget.Toast;

import com.obsalin.core.AppConfig;
import com.obsalin.core.JsAdapterHelper;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeiXinLogin extends LoginHelper  {
    public WeiXinLogin(JsAdapterHelper jsAdapter){
        super(jsAdapter);
    }

    @Override
    public void login() {
        // A new API object is created on each call; if registerApp returns false, nothing is sent
        // and no message is shown.
        IWXAPI api= WXAPIFactory.createWXAPI(jsAdapter.activity, AppConfig.weixin_appid);
        if (!api.isWXAppInstalled()){
            Toast.makeText(jsAdapter.activity,"微信没有安装",Toast.LENGTH_LONG).show();
        } else if (api.registerApp(AppConfig.weixin_appid)){
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            api.sendReq(req);
        }
    }

}
