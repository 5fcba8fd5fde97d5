/*
 * Hosts the in-app payment page: it loads the url extra into a transparent WebView configured by
 * AliPayWebConfig, with a back button that finishes the activity. The button starts visible. After
 * that, each message AliPayWebConfig posts on a URL load shows it for 1 and hides it otherwise.
 */
package com.obsalin.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.obsalin.R;
import com.obsalin.core.JsAdapterHelper;

public class AliPayWebView extends Activity {

    private JsAdapterHelper jsAdapter;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow();
        setContentView(R.layout.activity_ali_pay);
        Bundle bundle = getIntent().getExtras();
        final ImageButton backbtn = findViewById(R.id.paywebviewback);
        backbtn.setVisibility(View.VISIBLE);
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Shows the back button only on pages that report it should be available
        AliPayWebConfig.webviewhandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Log.v("msg", msg.what + "");
                // The handler is built in onCreate on the main thread, so it runs there and may
                // touch the button. Reassigning the static field is what sends AliPayWebConfig's
                // messages here.
                backbtn.setVisibility(msg.what == 1 ? View.VISIBLE : View.GONE);
            }
        };


        webView = findViewById(R.id.rsseasywebview);
        webView.getBackground().setAlpha(0);
        jsAdapter = new JsAdapterHelper(this, webView);
        new AliPayWebConfig(AliPayWebView.this, webView, jsAdapter);
        // The extras must be non-null and carry a url string, such as the bundle AliAppConfig
        // copies from jsAdapter.jsondict.
        webView.loadUrl(bundle.getString("url"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results reach the JS adapter before the base activity handling.
        jsAdapter.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
