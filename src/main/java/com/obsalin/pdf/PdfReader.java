package com.obsalin.pdf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.obsalin.R;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class PdfReader extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_reader);
        try {
            // Expects a json string extra with a path key.
            JSONObject jsondict = new JSONObject(getIntent().getStringExtra("json"));
            File file = new File(jsondict.getString("path"));
            // A missing file shows a toast and finishes. Malformed json or a missing path only
            // logs the exception, and the activity stays open.
            if (!file.exists()) {
                Toast.makeText(this, "文件不存在，打开失败", Toast.LENGTH_LONG).show();
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.v("onKeyDown", keyCode + "");
        // Returning true stops the system from changing the volume; all other keys get default
        // handling.
        switch (keyCode) {
            // The volume-up key is consumed here
            case KeyEvent.KEYCODE_VOLUME_UP:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
