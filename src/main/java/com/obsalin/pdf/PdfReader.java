/*
 * Displays the PDF named by the path field of the json intent extra as a vertical stack of page
 * images. Every page is rendered once in onCreate with PdfRenderer, each scaled to the screen
 * width.
 */
package com.obsalin.pdf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obsalin.R;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PdfReader extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_reader);
        try {
            JSONObject jsondict = new JSONObject(getIntent().getStringExtra("json"));
            File file = new File(jsondict.getString("path"));
            // A missing file shows a toast and finishes. Malformed json, a missing path or an
            // unreadable file only logs the exception, and the activity stays open.
            if (!file.exists()) {
                Toast.makeText(this, "文件不存在，打开失败", Toast.LENGTH_LONG).show();
                finish();
            } else {
                // 每页按屏幕宽度渲染成图片，依次放入 pdfpages
                LinearLayout pages = findViewById(R.id.pdfpages);
                // PdfRenderer takes ownership of the read-only descriptor and closes it along with
                // renderer.close().
                PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
                int width = getResources().getDisplayMetrics().widthPixels;
                for (int i = 0; i < renderer.getPageCount(); i++) {
                    PdfRenderer.Page page = renderer.openPage(i);
                    // Height keeps the page's aspect ratio in integer pixels: on a 1080-pixel-wide
                    // screen a 612x792 page gives 1080*792/612 = 1397. Multiplying before dividing
                    // keeps the fraction until the last step.
                    Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
                    // Without the white fill, areas the PDF leaves unpainted would stay
                    // transparent.
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    // PdfRenderer allows only one open page at a time, so each page is closed
                    // before the next openPage.
                    page.close();
                    ImageView view = new ImageView(this);
                    view.setImageBitmap(bitmap);
                    pages.addView(view);
                }
                // The bitmaps stay referenced by their ImageViews after the renderer is closed.
                renderer.close();
            }
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.v("onKeyDown", keyCode + "");
        switch (keyCode) {
            // The volume-up key is consumed here
            case KeyEvent.KEYCODE_VOLUME_UP:
                return true;
        }
        // Other keys, including volume down and back, get the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
