// Stand-in for the Weibo SDK 4.x error message: the app only receives it.
package com.sina.weibo.sdk.auth;

public class WbConnectErrorMessage {
}
