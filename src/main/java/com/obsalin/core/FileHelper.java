/*
 * Hands an APK file to the system installer and checks whether a path exists.
 */
package com.obsalin.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class FileHelper {
    /**
     * 交给系统安装程序安装 APK
     */
    public static void installApk(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        // NEW_TASK lets a context that is not an Activity start the installer; without it
        // startActivity from such a context throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isFileExist(String path) {
        return new File(path).exists();
    }
}
