// Stand-in for the Weibo SDK 4.x access token: the app only receives it.
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {
}
