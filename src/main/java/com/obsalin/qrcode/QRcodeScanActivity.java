/*
 * Scans a QR code with the back camera. The camera opens once the surface is sized, and each
 * 640x480 preview frame is cropped to a central 200x200 square, compressed to JPEG and decoded
 * through QRcodeHelper. The first non-empty text ends the activity with result code 50 and a
 * qrcode extra. Releasing the camera in surfaceDestroyed lets a later surfaceChanged open it
 * again.
 */
package com.obsalin.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsalin.R;
import com.obsalin.core.AppConfig;
import com.obsalin.media.MusicPlay;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * @Description 扫名模块ac
 */
public class QRcodeScanActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private Camera camera;
    LinearLayout qrcodescanarealayout;
    SurfaceView surfaceView;
    SurfaceHolder surfaceHolder;
    Rect scanarea;

    Intent resultintent = new Intent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_scan);
        qrcodescanarealayout = findViewById(R.id.qrcodescanarea);
        DisplayMetrics dm = AppConfig.displayMetrics(this);
        surfaceView = findViewById(R.id.qrcodeSurfaceView);
        RelativeLayout.LayoutParams surfaceviewparams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        surfaceView.setLayoutParams(surfaceviewparams);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Fixes the surface buffer to the screen size in pixels taken from
        // AppConfig.displayMetrics.
        surfaceHolder.setFixedSize(dm.widthPixels, dm.heightPixels);
        surfaceHolder.addCallback(this);
        Bundle jsondict = getIntent().getExtras();
        // Extras must be non-null, since containsKey is called on them directly. A desc extra,
        // when present, replaces the hint text.
        if (jsondict.containsKey("desc")) {
            TextView descview = findViewById(R.id.qrcode_scan_desc);
            descview.setText(jsondict.getString("desc"));
        }

        // Setting code 50 now means leaving without a scan still returns 50, only without a qrcode
        // extra.
        setResult(50, resultintent);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.v("surfaceCreated", "surfaceCreated");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        try {
            // surfaceChanged can run more than once, and the null check keeps one camera open
            // until surfaceDestroyed releases it.
            if (camera == null) {
                camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
            }
            Camera.Parameters parameters = camera.getParameters();
            // The preview size is fixed at 640x480, which the scan rect below is built around.
            parameters.setPreviewSize(640,480);
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            AppConfig.displayMetrics(this);
            // Fixed 200x200 scan area within the 640x480 preview frame
            int scanareaSize = 200;
            // Centred in the frame: left (640-200)/2 = 220 and top (480-200)/2 = 140, giving the
            // rect 220,140 to 420,340 in frame pixels, not screen pixels.
            int scanareaLeft = 440 / 2;
            int scanareaTop = 280 / 2;
            scanarea = new Rect(scanareaLeft, scanareaTop, scanareaLeft + scanareaSize, scanareaTop + scanareaSize);
            camera.setParameters(parameters);
            camera.setPreviewCallback(this);
            camera.setPreviewDisplay(surfaceHolder);
            //屏幕显示方向
            camera.setDisplayOrientation(90);
            // The 90-degree turn applies only to the on-screen preview. Frames still reach
            // onPreviewFrame in the sensor's landscape layout, which the scan rect matches.
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        if (camera != null)
        {
            try
            {
                // The callback is cleared before release so no frame reaches onPreviewFrame with a
                // released camera.
                camera.setPreviewCallback(null);
                camera.release();
                camera = null;

            } catch (Exception e)
            {
                System.out.print(e.toString());
            }
        }
    }


    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if(data == null || camera == null) {
            return ;
        }
        try {
            Camera.Size size = camera.getParameters().getPreviewSize(); //获取预览大小
            final int w = size.width;  //宽度
            final int h = size.height;
            final YuvImage image = new YuvImage(data, ImageFormat.NV21, w,h, null);
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            // Only the scan rect is compressed, at JPEG quality 80, so decoding sees a 200x200
            // image.
            image.compressToJpeg(scanarea, 80, os);
            byte[] tmp = os.toByteArray();
            Bitmap bmp = BitmapFactory.decodeByteArray(tmp, 0, tmp.length);
            String decode = QRcodeHelper.decode(bmp);
            // Empty text means no code in this frame. The preview keeps running and the next frame
            // tries again.
            if (!decode.isEmpty()) {
                // Stopping the preview halts further frame callbacks before the activity finishes.
                camera.stopPreview();
                MusicPlay.playBeep(this);
                Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                vibrator.vibrate(500);
                resultintent.putExtra("qrcode", decode);
                setResult(50, resultintent);
                finish();
            }
        } catch(Exception ex){
            ex.printStackTrace();
        }
    }
}
