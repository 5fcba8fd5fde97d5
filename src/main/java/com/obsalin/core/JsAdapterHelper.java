/*
 * Connects the page to native features. The page calls Adapter with a module name and JSON, and
 * the JSON becomes a Bundle in jsondict. "sql" is answered at once; every other module is posted
 * to the main thread and dispatched by start. Helpers and started activities report back through
 * the RssApp...CallBack methods, which callPage turns into a javascript: URL loaded on the
 * WebView. jsondict always holds the latest call's parameters, and onActivityResult reads it when
 * a result returns, so a later call changes where an earlier pending result is sent.
 */
package com.obsalin.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;

import com.obsalin.database.DataBase;
import com.obsalin.database.JsSqliteHelper;
import com.obsalin.login.LoginHelper;
import com.obsalin.media.RecordVideoActivity;
import com.obsalin.net.FileDownHelper;
import com.obsalin.net.FileUploadAsync;
import com.obsalin.pay.AliAppConfig;
import com.obsalin.pay.WeiXinPayWebConfig;
import com.obsalin.pdf.PdfReader;
import com.obsalin.qrcode.QRcodeScanActivity;
import com.obsalin.share.ShareHelper;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 页面与原生功能的桥：页面调用 RssApp.Adapter(module, json)，结果以 javascript:NAME(JSON) 回调页面
 */
public class JsAdapterHelper {
    public Activity activity;
    /**
     * Bound to the main looper because WebView calls must run on the UI thread, while bridge
     * methods are called on a separate thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    // 当前调用的参数
    public Bundle jsondict = new Bundle();
    WebView webView;
    // 支付页面所在的 WebView
    public WebView payWebView;

    public JsAdapterHelper(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
        // Exposes this object to the page as RssApp; only methods marked @JavascriptInterface can
        // be called from there.
        webView.addJavascriptInterface(this, "RssApp");
    }

    /**
     * 同步模块（sql）直接返回结果，其余模块在主线程执行并返回 ""
     */
    @JavascriptInterface
    public String Adapter(final String module, final String json) {
        try {
            final Bundle dict = new RssBundle().parseJson(json).getBundle();
            // Set here as well, so the synchronous sql path and the helpers it uses see this
            // call's parameters before it returns.
            jsondict = dict;
            if (module.equals("sql")) {
                return new DataBase(activity, dict.getString("tablename"), dict.getString("fielditem")).JsonAdapter(this);
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Set again on the main thread because another Adapter call may have replaced
                    // jsondict between posting and running. The task then restores its own
                    // parameters for start and the helpers it creates.
                    jsondict = dict;
                    try {
                        start(module, json, dict.getString("action", ""));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            // Malformed JSON ends here: nothing is posted and the page gets "".
            e.printStackTrace();
        }
        return "";
    }

    private void start(String module, String json, String action) throws Exception {
        // An unknown module matches no case and does nothing.
        switch (module) {
            case "sqlite":
                JsSqliteHelper sqlite = new JsSqliteHelper(activity, this);
                sqlite.dict = jsondict;
                sqlite.execute();
                break;
            case "login":
                LoginHelper.factory(this).login();
                break;
            case "share":
                ShareHelper.factory(this).Share();
                break;
            case "downfile":
                // "softupdate" fetches the url as an app update; any other action saves url to
                // path.
                if (action.equals("softupdate")) new FileDownHelper(this).softUpdate(jsondict.getString("url"));
                else new FileDownHelper(this).downFile(jsondict.getString("url"), jsondict.getString("path"));
                break;
            case "upfile":
                // With a path the file is uploaded at once; without one, Factory decides how to
                // get a file.
                if (jsondict.containsKey("path")) new FileUploadAsync(this).UpLoad();
                else FileUploadAsync.Factory(this);
                break;
            case "qrcode":
                // The call's parameters go to the scan screen as extras, so desc shows there.
                // Request code 50 and customevent route the answer back in onActivityResult.
                activity.startActivityForResult(new Intent(activity, QRcodeScanActivity.class).putExtras(jsondict), 50);
                break;
            case "video":
                activity.startActivityForResult(new Intent(activity, RecordVideoActivity.class).putExtras(jsondict), 30);
                break;
            case "pdf":
                // The reader gets the raw JSON text rather than the parsed Bundle.
                activity.startActivity(new Intent(activity, PdfReader.class).putExtra("json", json));
                break;
            case "pay":
                // Each pay call makes a new WebView and replaces any earlier one. An action other
                // than alipay or weixinpay loads the url with no payment setup.
                payWebView = new WebView(activity);
                if (action.equals("alipay")) new AliAppConfig(activity, payWebView, this);
                else if (action.equals("weixinpay")) new WeiXinPayWebConfig(activity, payWebView, this);
                payWebView.loadUrl(jsondict.getString("url"));
                break;
        }
    }

    public void RssAppCallBack(Bundle bundle, String customevent) {
        // customevent is used as the page function's name, so the page chooses which of its
        // functions receives the answer.
        callPage(customevent, bundle);
    }

    public void RssAppLoginCallBack(Bundle bundle) {
        callPage("RssAppLoginCallBack", bundle);
    }

    public void RssAppDownFileCallBack(Bundle bundle) {
        callPage("RssAppDownFileCallBack", bundle);
    }

    public void RssAppUpFileCallBack(Bundle bundle) {
        callPage("RssAppUpFileCallBack", bundle);
    }

    /**
     * Every Bundle value is converted with JSONObject.wrap. A failure stops the copying, but the
     * page is still called with the keys gathered so far. A bundle with adapter "onComplete" and
     * path "/a", sent as RssAppDownFileCallBack, loads
     * javascript:RssAppDownFileCallBack({"adapter":"onComplete","path":"/a"}).
     */
    private void callPage(String name, Bundle bundle) {
        JSONObject json = new JSONObject();
        try {
            for (String key : bundle.keySet()) {
                json.put(key, JSONObject.wrap(bundle.get(key)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String url = "javascript:" + name + "(" + json + ")";
        // Posted because the callers include worker threads, and the WebView must be touched on
        // the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
    }

    // 相册选图，结果码 21
    public void GallerySelect() {
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 21);
    }

    // 拍照存入文件缓存目录，结果码 22
    public void TakePhotos() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The fixed name means each photo overwrites the last one; onActivityResult reads the same
        // path back for request code 22.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(AppConfig.fileCache + "photo.jpg")));
        activity.startActivityForResult(intent, 22);
    }

    // 裁剪后上传，结果码 23
    private void Cut(String path) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
        intent.putExtra("crop", "true");
        // The crop output is fixed in the same way, and request code 23 reads cut.jpg back.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(AppConfig.fileCache + "cut.jpg")));
        activity.startActivityForResult(intent, 23);
    }

    /**
     * 由 Activity 的 onActivityResult 转入
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // extras is never null, so the branches below can read it even when the result carries no
        // Intent, as on the Alipay return.
        Bundle extras = data != null && data.getExtras() != null ? data.getExtras() : new Bundle();
        // Checked first, so any result carrying key_response is treated as a QQ login whatever its
        // codes are.
        if (extras.containsKey("key_response")) {
            // QQ 登录结果
            LoginHelper.factory(this).getUserInfo(extras);
        } else if (resultCode == 50 || requestCode == 56) {
            // 扫码（qrcode）和支付的结果
            RssBundle result = new RssBundle("onActivityResult").keyvalue("requestCode", requestCode).keyvalue("resultCode", resultCode);
            // The returned extras are merged over the codes. A scan returning qrcode "parcel-42"
            // with result code 50 reaches customevent as
            // {"adapter":"onActivityResult","requestCode":50,"resultCode":50,"qrcode":"parcel-42"}.
            result.getBundle().putAll(extras);
            // customevent is read from jsondict, which holds the latest call's parameters and not
            // necessarily those of the call that started the activity.
            RssAppCallBack(result.getBundle(), jsondict.getString("customevent"));
        } else if (resultCode == Activity.RESULT_OK && requestCode == 30) {
            // 录制的视频带回 path 和 native，随即上传
            jsondict = extras;
            new FileUploadAsync(this).UpLoad();
        } else if (resultCode == Activity.RESULT_OK && requestCode >= 20 && requestCode <= 23) {
            // 文件、相册、拍照、裁剪的结果
            try {
                // Requests 22 and 23 read the fixed photo and crop files. Requests 20 and 21
                // resolve the returned URI, and a missing Intent there throws and is reported
                // below.
                String path = requestCode == 22 ? AppConfig.fileCache + "photo.jpg"
                        : requestCode == 23 ? AppConfig.fileCache + "cut.jpg" : pickedPath(data.getData());
                // With action "cutupload", a picked or taken image goes to the crop screen first,
                // and its result, code 23, is then uploaded. Code 23 never goes back to Cut, so
                // the chain ends there.
                if (requestCode != 23 && jsondict.getString("action", "").equals("cutupload")) Cut(path);
                else new FileUploadAsync(this).UpLoad(path);
            } catch (Exception e) {
                // Any failure, such as an unreadable URI, is sent to the page as onError through
                // RssAppUpFileCallBack.
                RssAppUpFileCallBack(new RssBundle().onError(e).getBundle());
            }
        }
    }

    // 选中的内容复制到文件缓存目录，扩展名取自其 MIME
    private String pickedPath(Uri uri) throws Exception {
        // A file URI already names a readable path and is used as it is.
        if ("file".equals(uri.getScheme())) return uri.getPath();
        // The name is fixed and only the extension varies, so an image/jpeg pick becomes pick.jpg
        // and overwrites any earlier pick of that type.
        String path = AppConfig.fileCache + "pick." + MimeTypeMap.getSingleton().getExtensionFromMimeType(activity.getContentResolver().getType(uri));
        InputStream in = activity.getContentResolver().openInputStream(uri);
        FileOutputStream out = new FileOutputStream(path);
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) > 0) out.write(buffer, 0, count);
        in.close();
        out.close();
        return path;
    }
}
