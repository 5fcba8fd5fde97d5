// Stand-in for the Weibo SDK 4.x share callback: the members this app implements.
package com.sina.weibo.sdk.share;

public interface WbShareCallback {
    void onWbShareSuccess();

    void onWbShareCancel();

    void onWbShareFail();
}
