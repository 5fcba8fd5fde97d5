/*
 * Chooses a platform-specific login helper from the action string in the adapter's request, and
 * each subclass overrides login and getUserInfo. Unknown actions get this base class, whose
 * methods do nothing.
 */
package com.obsalin.login;

import android.os.Bundle;

import com.obsalin.core.JsAdapterHelper;

public class LoginHelper {
    JsAdapterHelper jsAdapter;
    public LoginHelper(JsAdapterHelper jsAdapter){
        this.jsAdapter=jsAdapter;
    }

    public void login(){}

    public void getUserInfo(Bundle bundle){}

    public static  LoginHelper factory(JsAdapterHelper jsAdapter) {
        LoginHelper loginHelper;
        // Matching is exact, e.g. "appqq" gives QQLogin; a missing action makes the string switch
        // throw.
        switch (jsAdapter.jsondict.getString("action")){
            case "appqq":
                loginHelper=new QQLogin(jsAdapter);
                break;
            case "appweixin":
                loginHelper=new WeiXinLogin(jsAdapter);
                break;
            case "appweibo":
                loginHelper=new WeiBoLogin(jsAdapter);
                break;
            default:
                loginHelper=new LoginHelper(jsAdapter);
                break;
        }
        return loginHelper;
    }

}
