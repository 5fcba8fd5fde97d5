/*
 * Downloads an image from a fixed URL and decodes it into a Bitmap, returning null on any failure.
 */
package com.obsalin.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpConnectionHelper {
    String url;
    Handler handler;

    public HttpConnectionHelper(String url, Handler handler) {
        this.url = url;
        this.handler = handler;
    }

    /**
     * 下载图片，失败时为 null
     */
    public Bitmap getimage() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Only the connect step has a 5 s limit; no read timeout is set.
            connection.setConnectTimeout(5000);
            // This is blocking network I/O. On the main thread Android throws
            // NetworkOnMainThreadException, which the catch below turns into null.
            InputStream inputStream = connection.getInputStream();
            // decodeStream also gives null when the response body is not an image.
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
