/*
 * Exercises screens and helpers reached from the bridge. It covers the QR scanner's round trip
 * back to the page, QR encoding and decoding with and without a logo, the PDF reader on a missing
 * file, the notification choices, and the notify service's registration.
 */
package com.obsalin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.KeyEvent;
import android.widget.TextView;

import com.obsalin.core.GraphicHelper;
import com.obsalin.notify.NotifyService;
import com.obsalin.notify.NotifyHelper;
import com.obsalin.pdf.PdfReader;
import com.obsalin.qrcode.QRcodeHelper;
import com.obsalin.qrcode.QRcodeScanActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Test
    public void qrcodeScanOpensFromTheBridgeAndItsResultReachesThePage() throws Exception {
        Page page = new Page();
        // customevent names the page function that will receive the scan result.
        page.call("qrcode", new JSONObject().put("desc", "Scan the parcel").put("customevent", "onScan").toString());
        ShadowActivity.IntentForResult start = shadowOf(page.activity).getNextStartedActivityForResult();
        // 50 is the request code that start uses for "qrcode".
        assertEquals(50, start.requestCode);
        QRcodeScanActivity scan = Robolectric.buildActivity(QRcodeScanActivity.class, start.intent).setup().get();
        // The desc passed through the bridge reaches the scan screen as an extra.
        assertEquals("Scan the parcel", ((TextView) scan.findViewById(R.id.qrcode_scan_desc)).getText().toString());
        // The scan screen sets result code 50 as soon as it opens, which is the code the bridge
        // treats as a scan result.
        assertEquals(50, shadowOf(scan).getResultCode());

        // Result code 50 takes the bridge's scan branch, which merges the extras into the answer.
        shadowOf(page.activity).receiveResult(start.intent, 50, new Intent().putExtra("qrcode", "parcel-42"));
        // The answer is posted to the main looper, so the looper runs before the answer is read.
        page.idle();
        JSONObject answer = page.answer("onScan");
        assertEquals("parcel-42", answer.getString("qrcode"));
        assertEquals(50, answer.getInt("resultCode"));
    }

    @Test
    public void qrcodesEncodeAndDecode() {
        // Encoding to a bitmap and decoding it gives back the same text.
        assertEquals("hello 123", QRcodeHelper.decode(QRcodeHelper.encode("hello 123")));
        String dir = RuntimeEnvironment.getApplication().getCacheDir() + "/";
        QRcodeHelper.encode("from a file", dir + "code.png");
        assertEquals("from a file", QRcodeHelper.decode(dir + "code.png"));

        Bitmap logo = Bitmap.createBitmap(36, 36, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.rgb(230, 120, 0));
        GraphicHelper.save(logo, dir + "logo.png");
        String url = "https://example.org/parcel?id=7731&by=bar";
        // Puts the logo from logo.png into the middle of the code.
        QRcodeHelper.encodeLogo(url, dir + "logo.png", dir + "logo-code.png");
        // The logo must not stop the code from decoding.
        assertEquals(url, QRcodeHelper.decode(dir + "logo-code.png"));
        // The code is RGB_565, so only the logo's red, neither black's nor white's, is compared.
        assertEquals(230, Color.red(BitmapFactory.decodeFile(dir + "logo-code.png").getPixel(128, 128)));
        // A missing file decodes to "" rather than throwing.
        assertEquals("", QRcodeHelper.decode(dir + "none.png"));

        // A blank image with no code also gives "".
        assertEquals("", QRcodeHelper.decode(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void pdfReaderOpensFromTheBridgeAndClosesOnAMissingFile() throws Exception {
        Page page = new Page();
        // A path that does not exist makes the reader give up.
        page.call("pdf", new JSONObject().put("path", "/no/such.pdf").toString());
        Intent start = shadowOf(page.activity).getNextStartedActivity();
        PdfReader reader = Robolectric.buildActivity(PdfReader.class, start).setup().get();
        assertEquals("文件不存在，打开失败", ShadowToast.getTextOfLatestToast());
        // After the toast the reader finishes itself.
        assertTrue(reader.isFinishing());
        // The reader consumes volume-up key presses.
        assertTrue(reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }

    @Test
    public void notificationShowsTheChoiceAndReopensTheCaller() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each vibrate and sound pair is matched with the defaults value expected. Vibrate alone
        // sets only a vibration pattern, so defaults stays 0.
        boolean[][] choices = {{true, true}, {true, false}, {false, true}, {false, false}};
        int[] defaults = {Notification.DEFAULT_ALL, 0, Notification.DEFAULT_SOUND, Notification.DEFAULT_LIGHTS};
        for (int i = 0; i < choices.length; i++) {
            NotifyHelper.notify(activity, "Title", "Body", "Ticker", "order-" + i, 0, choices[i][0], choices[i][1]);
            // NotifyHelper always uses id 0, so the only notification present is the latest one.
            Notification notification = shadowOf(manager).getAllNotifications().get(0);
            assertEquals(defaults[i], notification.defaults);
            // Icon 0 is replaced by the launcher icon.
            assertEquals(R.drawable.ic_launcher, notification.getSmallIcon().getResId());
            assertEquals("Title", notification.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("Body", notification.extras.getString(Notification.EXTRA_TEXT));
            assertEquals("Ticker", notification.tickerText.toString());
            // The tap intent targets the caller's class and carries the notity extra.
            Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
            assertEquals("order-" + i, tap.getStringExtra("notity"));
        }
        NotifyHelper.notify(activity, "T", "B", "D", "x", 0, true, false);
        // Vibrate without sound sets exactly this pattern.
        assertArrayEquals(new long[]{0, 2000, 1000, 2000, 1000}, shadowOf(manager).getAllNotifications().get(0).vibrate);
        // getServiceInfo throws NameNotFoundException unless the service is declared in the
        // manifest.
        activity.getPackageManager().getServiceInfo(new ComponentName(activity, NotifyService.class), 0);
        activity.startService(new Intent(activity, NotifyService.class));
        // Robolectric records started services instead of running them, so the check is made on
        // the recorded intent.
        assertEquals(NotifyService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }
}
