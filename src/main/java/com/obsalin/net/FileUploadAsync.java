/*
 * Uploads one file as the multipart field "upfile" in an AsyncTask. Settings come from the
 * adapter's jsondict: path, url, width for image thumbnails, and maxsize. Start, progress,
 * completion with the server's JSON, and errors all go to RssAppUpFileCallBack. A byte-counting
 * stream wraps the entity's output and feeds publishProgress, and onProgressUpdate forwards each
 * count on the main thread together with the total body size. Factory first sends the user to the
 * gallery, the camera or the system file picker, depending on action.
 */
package com.obsalin.net;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.obsalin.core.GraphicHelper;
import com.obsalin.core.JsAdapterHelper;
import com.obsalin.core.RssBundle;
import com.obsalin.core.StringExtend;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class FileUploadAsync extends AsyncTask<Void, Long, Void> {
    JsAdapterHelper jsAdapter;
    Bundle params;

    //上传文件相关参数
    long length = 0;
    /**
     * Cumulative bytes of the whole multipart body written so far, boundaries and headers
     * included, not just file bytes; it is never reset.
     */
    int filesize=0;


    public FileUploadAsync(JsAdapterHelper jsAdapter) {
        this.jsAdapter=jsAdapter;
        params=jsAdapter.jsondict;
    }

    /**
     * Runs on the main thread for each publishProgress call, so the page can get one callback per
     * buffer written.
     */
    @Override
    protected void onProgressUpdate(Long... progress) {
        //更新进度
        jsAdapter.RssAppUpFileCallBack(new RssBundle().onProgress().keyvalue("progress",progress[0]).keyvalue("size",filesize).getBundle());
    }

    @Override
    protected Void doInBackground(Void... params) {
        //后台线程不能弹出对话框，没有网络时由 onError 告知页面
        if (NetHelper.isNetworkConnected(jsAdapter.activity, null)) {
            try {
                String filePath = this.params.getString("path", "");
                //路径不能为空
                if (filePath.isEmpty()) throw new Exception("请设置需要上传的文件，参数：path");
                //验证格式
                if (!StringExtend.matches(filePath, "\\.\\w{1,10}")) throw new Exception("文件类型出错！");

                //检测地址
                if (this.params.getString("url", "").isEmpty()) throw new Exception("文件上传服务器端接口数据地址没有设置！");
                //生成文件对象
                File file = new File(filePath);
                //压缩处理
                if (filePath.matches(".*(jpg|png)$")) {
                    // Only names ending in lowercase jpg or png are shrunk: "photo.jpg" becomes a
                    // thumbnail named "thumbnail.jpg" at the width parameter, 480 by default.
                    String fName = file.getName().substring(file.getName().lastIndexOf(".") + 1);
                    file = new File(GraphicHelper.Thumbnail(filePath, "thumbnail." + fName, this.params.getInt("width", 480)));
                }

                HttpPost httpPost = new HttpPost(this.params.getString("url"));

                MultipartEntity httpFiles = new MultipartEntity() {
                    @Override
                    public void writeTo(OutputStream outstream) throws IOException {
                        // 新建一个包装outstream的FilterOutputStream，统计已写出的字节数
                        FilterOutputStream out = new FilterOutputStream(outstream) {

                            @Override
                            public void write(@NonNull byte[] buffer, int offset, int num) throws IOException {
                                // Writes go straight to the wrapped stream, because
                                // FilterOutputStream's own array write calls write(int) per byte
                                // and would count each byte twice.
                                out.write(buffer, offset, num);
                                length += num;
                                publishProgress(length);
                            }

                            @Override
                            public void write(int oneByte) throws IOException {
                                out.write(oneByte);
                                length++;
                                publishProgress(length);
                            }
                        };

                        try {
                            // On failure the wrapper is flushed and closed, which also closes
                            // outstream, and the exception is rethrown so execute fails into the
                            // outer catch.
                            super.writeTo(out);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            out.flush();
                            out.close();
                            throw ex;
                        }
                    }
                };

                FileBody bin = new FileBody(file);
                httpFiles.addPart("upfile", bin);

                // The limit is checked against the full multipart length, not the file alone; the
                // default maxsize is 104,857,600 bytes.
                filesize = (int) httpFiles.getContentLength();
                //检测上传文件大小
                if (filesize > this.params.getInt("maxsize", 1024 * 1024 * 100)) throw new Exception("上传文件大小默认最大100M，请设置参数：maxsize！");

                // Unlike progress, this callback is made directly from the background thread.
                jsAdapter.RssAppUpFileCallBack(new RssBundle().onStart().keyvalue("size",filesize).getBundle());
                httpPost.setEntity(httpFiles);

                //接收服务器端返回的HttpEntity
                HttpClient httpClient = new DefaultHttpClient();
                HttpContext httpContext = new BasicHttpContext();

                HttpResponse response = httpClient.execute(httpPost, httpContext);

                // The body is read before the connection manager shuts down, and on a status other
                // than 200 it becomes the exception message passed to onError.
                String json = EntityUtils.toString(response.getEntity());
                httpClient.getConnectionManager().shutdown();
                int code = response.getStatusLine().getStatusCode();
                if (code!=200) throw new Exception(json);

                // parseJson puts the server's JSON reply into the completion bundle.
                jsAdapter.RssAppUpFileCallBack(new RssBundle().onComplete().parseJson(json).getBundle());
            } catch (Exception ex) {
                ex.printStackTrace();
                jsAdapter.RssAppUpFileCallBack(new RssBundle().onError(ex).getBundle());
            }
        } else {
            jsAdapter.RssAppUpFileCallBack(new RssBundle().onError(new Exception("您的网络链接好像出了点问题，请打开网络！")).getBundle());
        }
        return null;
    }

    //启动上传，使用已有的path参数
    public void UpLoad() {
        // execute() uses AsyncTask's default executor, while UpLoad(String) uses the thread pool
        // so uploads can run side by side.
        execute();
    }

    //必须传入path参数
    public void UpLoad(String filepath) {
        // params refers to this same Bundle, so doInBackground reads the new path.
        jsAdapter.jsondict.putString("path", filepath);
        executeOnExecutor(THREAD_POOL_EXECUTOR);
    }


    static public void Factory(JsAdapterHelper jsAdapter) {
        new FileUploadAsync(jsAdapter);
        //直接从外部传入json类型参数
        String type = jsAdapter.jsondict.getString("action");
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        switch (type) {
            case "gallery":
                // With a cut key present, action becomes "cutupload", otherwise "upload", so the
                // selection result continues into an upload.
                jsAdapter.jsondict.putString("action", (jsAdapter.jsondict.containsKey("cut") ? "cut" : "") + "upload");
                jsAdapter.GallerySelect();
                break;
            case "takephoto":
                jsAdapter.jsondict.putString("action", (jsAdapter.jsondict.containsKey("cut") ? "cut" : "") + "upload");
                jsAdapter.TakePhotos();
                break;
            case "file":
                intent.setType("*/*");//设置类型，我这里是任意类型，任意后缀的可以这样写。
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                // Request code 20 lets the activity's result handler recognise the file picker's
                // reply.
                jsAdapter.activity.startActivityForResult(intent, 20);//自己定义的code
                break;
        }
    }
}
