// Stand-in for the Weibo SDK 4.x text part of a message.
package com.sina.weibo.sdk.api;

public class TextObject {
    public String title;
    public String text;
}
