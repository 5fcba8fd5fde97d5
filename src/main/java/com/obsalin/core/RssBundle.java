/*
 * Builds the Bundles that carry data to and from the page. Chained keyvalue calls add entries to
 * one Bundle, the onXxx methods set the adapter key that names the event, and parseJson fills the
 * Bundle from the page's JSON.
 */
package com.obsalin.core;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * 回调页面的数据包，adapter 键为事件名
 */
public class RssBundle {
    /**
     * getBundle returns this same object, so entries added after it is handed out still show up in
     * it.
     */
    private Bundle bundle = new Bundle();

    public RssBundle() {
    }

    public RssBundle(String adapter) {
        bundle.putString("adapter", adapter);
    }

    public RssBundle onStart() {
        // Overwrites any adapter set before, so the last event setter wins.
        return keyvalue("adapter", "onStart");
    }

    public RssBundle onProgress() {
        return keyvalue("adapter", "onProgress");
    }

    public RssBundle onComplete() {
        return keyvalue("adapter", "onComplete");
    }

    public RssBundle onError(Exception e) {
        // getMessage may be null, in which case error is stored as null.
        return keyvalue("adapter", "onError").keyvalue("error", e.getMessage());
    }

    public RssBundle keyvalue(String key, String value) {
        bundle.putString(key, value);
        return this;
    }

    public RssBundle keyvalue(String key, int value) {
        bundle.putInt(key, value);
        return this;
    }

    public RssBundle keyvalue(String key, long value) {
        bundle.putLong(key, value);
        return this;
    }

    /**
     * 数字保持 int/long/double，布尔保持 boolean，嵌套对象和数组存为 JSON 文本
     */
    public RssBundle keyvalue(JSONObject json) {
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.opt(key);
            // Types follow what JSONObject parsed.
            // {"n":3,"big":5000000000,"r":1.5,"ok":true,"o":{"a":1}} gives int 3, long 5000000000,
            // double 1.5, boolean true and the string {"a":1}. A JSON null becomes a null string.
            if (value instanceof Integer) bundle.putInt(key, (Integer) value);
            else if (value instanceof Long) bundle.putLong(key, (Long) value);
            else if (value instanceof Number) bundle.putDouble(key, ((Number) value).doubleValue());
            else if (value instanceof Boolean) bundle.putBoolean(key, (Boolean) value);
            else bundle.putString(key, value == JSONObject.NULL ? null : value.toString());
        }
        return this;
    }

    public RssBundle parseJson(String json) throws JSONException {
        // Malformed text throws JSONException before anything is added.
        return keyvalue(new JSONObject(json));
    }

    public Bundle getBundle() {
        return bundle;
    }
}
