/*
 * Downloads a URL to a local file on a new thread, showing a horizontal ProgressDialog and
 * reporting start, progress, completion or error to the JsAdapterHelper through
 * RssAppDownFileCallBack bundles. Every callback carries the lowercase MD5 of the URL as its
 * marker, so the page can match callbacks to a download. The constructor reads loadmsg and
 * background from the adapter's jsondict. softUpdate switches progress to kilobyte units and,
 * after a successful download, passes the file to FileHelper.installApk.
 */
package com.obsalin.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.obsalin.core.AppConfig;
import com.obsalin.core.EncryptHelper;
import com.obsalin.core.FileHelper;
import com.obsalin.core.JsAdapterHelper;
import com.obsalin.core.RssBundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class FileDownHelper {
    public ProgressDialog loaddialog;
    /**
     * Divisor applied to byte counts before they reach the dialog; 1 shows bytes, and softUpdate
     * sets 1024, so a 5,242,880-byte file shows a max of 5120.
     */
    public int cardinality = 1;
    /**
     * Bound to the thread that builds the helper, so the posted hide() runs there and not on the
     * download thread.
     */
    Handler handler=new Handler();
    /**
     * Set only by softUpdate; when true, a finished download is handed to the installer.
     */
    boolean isSoftUpdate=false;
    private Context activity;
    private Bundle jsondict;
    JsAdapterHelper jsAdapter;

    public FileDownHelper(JsAdapterHelper jsAdapter) {
        this.activity = jsAdapter.activity;
        this.jsAdapter=jsAdapter;
        this.jsondict = jsAdapter.jsondict;

        loaddialog = new ProgressDialog(activity);
        loaddialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        loaddialog.setCancelable(false);
        loaddialog.setMessage(jsondict.getString("loadmsg","正在下载中..."));
        // background defaults to true, so an ordinary download shows no dialog unless the page
        // passes background false.
        if (!jsondict.getBoolean("background",true)) {
            loaddialog.show();
        }
    }

    public void softUpdate(String urlString){
        loaddialog.show();
        // Must be set before downFile starts, because the thread reads cardinality when it calls
        // setMax.
        cardinality=1024;
        isSoftUpdate=true;
        downFile(urlString);
    }

    public void downFile(String url){
        downFile(url, null);
    }


    /**
     * Returns at once; all network and file work runs on the thread started at the end. A null
     * fpath stores the file in AppConfig.fileCache.
     */
    public void downFile(final String urlString, final String fpath) {

        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    int DownedFileLength = 0;
                    String filepath=fpath, marker;
                    URL url = new URL(urlString);
                    URLConnection connection = url.openConnection();
                    if (connection.getReadTimeout()==5){
                        return;
                    }

                    // The error path recomputes the same marker, so the page gets one identifier
                    // for every outcome.
                    marker=EncryptHelper.Md5(urlString).toLowerCase();
                    InputStream inputStream = connection.getInputStream();

                    //未指定路径时存入文件缓存目录，扩展名取自地址路径的最后一段
                    if (fpath == null) {
                        String path = url.getPath();
                        // The name is the marker plus the text from the last dot, taken only when
                        // that dot follows the last slash: "/files/app.apk" (dot 10, slash 6)
                        // gives ".apk", while "/v1.2/data" (dot 3, slash 5) gives no extension.
                        filepath= AppConfig.fileCache + marker+ path.substring(path.lastIndexOf(".") > path.lastIndexOf("/") ? path.lastIndexOf(".") : path.length());
                    }
                    File file = new File(filepath);
                    // Any earlier file at this path is removed, so its content is discarded.
                    if (file.exists()) {
                        file.delete();
                    }
                    file.createNewFile();

                    OutputStream outputStream = new FileOutputStream(file);

                    byte[] buffer = new byte[128];
                    // getContentLength returns -1 when the server sends no length, and the loop
                    // condition below then reads until end of stream.
                    int FileLength = connection.getContentLength();
                    loaddialog.setMax(FileLength / cardinality);

                    // The start callback is the only one that carries the local path.
                    jsAdapter.RssAppDownFileCallBack(new RssBundle().onStart().keyvalue("path",filepath).keyvalue("marker",marker).keyvalue("filesize",FileLength).getBundle());

                    int count = 0;
                    //长度未知（-1）时读到流结束
                    while (FileLength < 0 || DownedFileLength < FileLength) {
                        int numread = inputStream.read(buffer);
                        //读取文件缓存
                        if (numread <= 0) {
                            break;
                        }
                        outputStream.write(buffer, 0, numread);
                        DownedFileLength += numread;
                        //更新进度条
                        loaddialog.setProgress(DownedFileLength / cardinality);

                        // count counts reads, not bytes, so with the 128-byte buffer progress is
                        // reported at most every 1,310,720 bytes.
                        if(++count%(1024*10)==0){
                            //10240次回调一次
                            jsAdapter.RssAppDownFileCallBack(new RssBundle().onProgress().keyvalue("marker",marker).keyvalue("filesize",FileLength).keyvalue("downsize",DownedFileLength).getBundle());
                        }
                    }
                    //下载结束后再回调一次最终进度
                    jsAdapter.RssAppDownFileCallBack(new RssBundle().onProgress().keyvalue("marker",marker).keyvalue("filesize",FileLength).keyvalue("downsize",DownedFileLength).getBundle());

                    inputStream.close();
                    outputStream.close();
                    // Sent after both streams are closed, so the file is complete when the page
                    // hears of it.
                    jsAdapter.RssAppDownFileCallBack(new RssBundle().onComplete().keyvalue("marker",marker).getBundle());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loaddialog.hide();
                        }
                    });
                    // Installation runs on the download thread, after the dialog hide has been
                    // posted.
                    if(isSoftUpdate) FileHelper.installApk(activity,filepath);
                } catch (Exception e) {
                    e.printStackTrace();
                    // An error callback holds only the exception and the marker, and the dialog is
                    // hidden on both outcomes.
                    jsAdapter.RssAppDownFileCallBack(new RssBundle().onError(e).keyvalue("marker",EncryptHelper.Md5(urlString).toLowerCase()).getBundle());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loaddialog.hide();
                        }
                    });
                }
            }
        };
        thread.start();
    }
}
