/*
 * Chooses a sharing class by the "action" of the current bridge call. The base class is the
 * fallback and shares nothing.
 */
package com.obsalin.share;

import android.os.Bundle;

import com.obsalin.core.JsAdapterHelper;

public class ShareHelper {
    JsAdapterHelper jsAdapter;
    Bundle jsondict;

    public ShareHelper(JsAdapterHelper jsAdapter) {
        this.jsAdapter = jsAdapter;
        // Takes the bridge's current jsondict object, so a later call, which installs a new
        // Bundle, does not change what this instance shares.
        this.jsondict = jsAdapter.jsondict;
    }

    public void Share() {}

    public static ShareHelper factory(JsAdapterHelper jsAdapter) {
        ShareHelper shareHelper;
        // A missing action gives null, and a switch on null throws NullPointerException.
        switch (jsAdapter.jsondict.getString("action")) {
            case "appqq":
            case "appqzone":
                shareHelper = new TencentShare(jsAdapter);
                break;
            case "appwxsession":
            case "appwxfavorite":
            case "appwxtimeline":
                shareHelper = new WeiXinShare(jsAdapter);
                break;
            case "appweibo":
                shareHelper = new WeiBoShare(jsAdapter);
                break;
            default:
                shareHelper = new ShareHelper(jsAdapter);
                break;
        }
        return shareHelper;
    }
}
