/*
 * Holds app-wide settings as static fields: the storage folders that init derives, the third-party
 * app ids, and a flag for the Alipay return, plus small display and toast helpers. init must run
 * before any folder field is read, because they stay null until then.
 */
package com.obsalin.core;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import java.io.File;

/**
 * 应用配置：目录、第三方平台设置和公用方法
 */
public class AppConfig {
    // 应用根目录、文件缓存目录、数据缓存目录，均以 / 结尾，init 时建好
    public static String approot;
    public static String fileCache;
    public static String dataCache;

    // 第三方平台设置：填入在各开放平台申请到的值
    public static String qq_appid = "";
    public static String weixin_appid = "";
    public static String weibo_appkey = "";
    public static String weibo_return_url = "https://api.weibo.com/oauth2/default.html";

    // 支付宝客户端支付后置为 56，回到页面时由 MainActivity 转为支付结果
    public static int Pay_Ali_Resume = 0;

    public static void init(Context context) {
        File root = context.getExternalFilesDir(null);
        // getExternalFilesDir gives null when external storage is not available, so the internal
        // files folder is used instead. A root of /data/x/files gives approot /data/x/files/ and
        // fileCache /data/x/files/filecache/.
        approot = (root != null ? root : context.getFilesDir()).getPath() + "/";
        fileCache = approot + "filecache/";
        dataCache = approot + "datacache/";
        // mkdirs also creates missing parents and leaves existing folders as they are; its result
        // is not checked.
        new File(fileCache).mkdirs();
        new File(dataCache).mkdirs();
    }

    public static DisplayMetrics displayMetrics(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    public static void Toast(Context context, String text) {
        android.widget.Toast.makeText(context, text, android.widget.Toast.LENGTH_SHORT).show();
    }
}
