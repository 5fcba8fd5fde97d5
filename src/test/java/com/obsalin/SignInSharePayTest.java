/*
 * Drives the page bridge under Robolectric to check sign-in, share and pay. Each test sends a JSON
 * argument object to page.call, reads the intents the page's activity started from its
 * ShadowActivity queue, returns results with receiveResult, and checks what the page was answered.
 * The pay tests also take the WebViewClient of bridge.payWebView and feed it app-scheme URLs
 * through shouldOverrideUrlLoading to choose a route. A fresh Page and shadow are built before
 * every test, so started intents and answers never carry over.
 */
package com.obsalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obsalin.core.AppConfig;
import com.obsalin.pay.AliPayWebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInSharePayTest {
    private Page page;
    private ShadowActivity activity;

    @Before
    public void start() {
        page = new Page();
        activity = shadowOf(page.activity);
    }

    /**
     * Registers the package in the shadow package manager so the page treats that client as
     * installed; without this call every client counts as absent.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(page.activity.getPackageManager()).installPackage(info);
    }

    /**
     * customevent onPay is the event the pay answers are later looked up under, and url is the
     * address the pay web view must load.
     */
    private JSONObject args(String action) throws Exception {
        return new JSONObject().put("action", action).put("customevent", "onPay").put("title", "T").put("desc", "D")
                .put("url", "https://shop.test/item").put("imgurl", "https://shop.test/i.png");
    }

    @Test
    public void qqSignInReachesThePage() throws Exception {
        install("com.tencent.mobileqq");
        page.call("login", args("appqq").toString());
        // Because the package is installed, the call starts a for-result intent aimed at it
        // instead of showing a toast.
        ShadowActivity.IntentForResult qq = activity.getNextStartedActivityForResult();
        assertEquals("com.tencent.mobileqq", qq.intent.getPackage());
        activity.receiveResult(qq.intent, Activity.RESULT_OK, new Intent().putExtra("key_response",
                "{\"access_token\":\"tok\",\"expires_in\":\"7776000\",\"openid\":\"OPEN1\"}"));
        JSONObject user = page.await("RssAppLoginCallBack", "onComplete");
        assertEquals("OPEN1", user.getString("openid"));
        assertEquals("tok", user.getString("access_token"));
    }

    @Test
    public void signInWithoutTheClientToasts() throws Exception {
        // Nothing is installed here, so each action must fall through to its own not-installed
        // toast; startsWith allows extra trailing text.
        String[][] cases = {{"appqq", "QQ客户端没有安装"}, {"appweixin", "微信没有安装"}, {"appweibo", "微博客户端没有安装"}};
        for (String[] c : cases) {
            page.call("login", args(c[0]).toString());
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith(c[1]));
        }
    }

    @Test
    public void qqAndQzoneShareCarryThePagesFields() throws Exception {
        // No package is installed, yet share still starts an intent, so share does not depend on
        // the install check that sign-in uses.
        page.call("share", args("appqq").toString());
        Intent qq = activity.getNextStartedActivity();
        assertEquals("com.tencent.mobileqq", qq.getPackage());
        assertEquals("qq", qq.getStringExtra("target"));
        assertEquals("T", qq.getStringExtra("title"));
        assertEquals("D", qq.getStringExtra("summary"));
        assertEquals("https://shop.test/item", qq.getStringExtra("targetUrl"));
        assertEquals("https://shop.test/i.png", qq.getStringExtra("imageUrl"));
        page.call("share", args("appqzone").toString());
        Intent qzone = activity.getNextStartedActivity();
        assertEquals("qzone", qzone.getStringExtra("target"));
        // The appqzone share sends imageUrl as a string list, where appqq sends a single string.
        assertEquals("https://shop.test/i.png", qzone.getStringArrayListExtra("imageUrl").get(0));
    }

    /**
     * Checks that the item URL was loaded into the pay web view, then returns that view's client
     * so the caller can feed it the redirect a payment page would make.
     */
    private WebViewClient pay(String action) throws Exception {
        page.call("pay", args(action).toString());
        assertEquals("https://shop.test/item", shadowOf(page.bridge.payWebView).getLastLoadedUrl());
        return shadowOf(page.bridge.payWebView).getWebViewClient();
    }

    /**
     * Runs pending looper work first because the onPay answer is posted, not sent inline, then
     * checks request code 56 and the given result code.
     */
    private void assertPayAnswer(int resultCode) throws Exception {
        page.idle();
        JSONObject answer = page.answer("onPay");
        assertEquals(56, answer.getInt("requestCode"));
        assertEquals(resultCode, answer.getInt("resultCode"));
    }

    @Test
    public void alipayWithoutTheAppOpensAliPayWebViewAndAnswersThePage() throws Exception {
        // No app resolves the alipays scheme yet, so the client consumes the URL and opens
        // AliPayWebView for result with code 56.
        assertTrue(pay("alipay").shouldOverrideUrlLoading(page.bridge.payWebView, "alipays://platformapi/startapp?id=1"));
        ShadowActivity.IntentForResult web = activity.getNextStartedActivityForResult();
        assertEquals(56, web.requestCode);
        assertEquals(AliPayWebView.class.getName(), web.intent.getComponent().getClassName());
        AliPayWebView screen = Robolectric.buildActivity(AliPayWebView.class, web.intent).setup().get();
        assertEquals("https://shop.test/item", shadowOf((WebView) screen.findViewById(R.id.rsseasywebview)).getLastLoadedUrl());
        activity.receiveResult(web.intent, Activity.RESULT_CANCELED, null);
        assertPayAnswer(Activity.RESULT_CANCELED);
    }

    @Test
    public void payRules() throws Exception {
        // AliPayWebView's own client: an ordinary link leaves the back button hidden, a URL
        // containing h5Continue.htm shows it, an alipays link is consumed, and the pay/quit URL
        // finishes the screen.
        AliPayWebView screen = Robolectric.buildActivity(AliPayWebView.class,
                new Intent().putExtra("url", "https://mclient.alipay.com/start")).setup().get();
        WebView view = screen.findViewById(R.id.rsseasywebview);
        WebViewClient client = shadowOf(view).getWebViewClient();
        View back = screen.findViewById(R.id.paywebviewback);
        client.shouldOverrideUrlLoading(view, "https://mclient.alipay.com/other.htm");
        page.idle();
        assertEquals(View.GONE, back.getVisibility());
        client.shouldOverrideUrlLoading(view, "https://mclient.alipay.com/h5Continue.htm?x=1");
        page.idle();
        assertEquals(View.VISIBLE, back.getVisibility());
        assertTrue(client.shouldOverrideUrlLoading(view, "alipays://x"));
        assertTrue(client.shouldOverrideUrlLoading(view, "https://shop.test/pay/quit"));
        assertTrue(screen.isFinishing());

        pay("weixinpay").shouldOverrideUrlLoading(page.bridge.payWebView, "weixin://wap/pay?prepayid=9");
        ShadowActivity.IntentForResult weixin = activity.getNextStartedActivityForResult();
        assertEquals(56, weixin.requestCode);
        assertEquals("weixin://wap/pay?prepayid=9", weixin.intent.getDataString());
        activity.receiveResult(weixin.intent, Activity.RESULT_OK, null);
        assertPayAnswer(Activity.RESULT_OK);

        // With a resolver registered for this alipays URL, the bridge starts it as a plain
        // activity rather than for result.
        Intent alipayApp = new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startapp?id=2"));
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.eg.android.AlipayGphone";
        app.activityInfo.name = "Pay";
        shadowOf(page.activity.getPackageManager()).addResolveInfoForIntent(alipayApp, app);
        assertTrue(pay("alipay").shouldOverrideUrlLoading(page.bridge.payWebView, alipayApp.getDataString()));
        assertEquals(alipayApp.getDataString(), activity.getNextStartedActivity().getDataString());
        // No result comes back from the outside app, so the answer arrives on the next resume;
        // waiting for Pay_Ali_Resume to hold 56 ensures the pause and resume happen after the flag
        // is set.
        page.waitFor(() -> AppConfig.Pay_Ali_Resume == 56);
        page.controller.pause().resume();
        assertPayAnswer(Activity.RESULT_CANCELED);
        // A second pause and resume must add no further onPay answer, so the first resume uses up
        // the flag.
        int answers = page.answers("onPay").size();
        page.controller.pause().resume();
        page.idle();
        assertEquals(answers, page.answers("onPay").size());

        // checkActivities makes an unresolvable start throw, and the weixin route must still
        // return true instead of letting that failure escape.
        shadowOf(page.activity.getApplication()).checkActivities(true);
        assertTrue(pay("weixinpay").shouldOverrideUrlLoading(page.bridge.payWebView, "weixin://wap/pay?prepayid=10"));
    }
}
