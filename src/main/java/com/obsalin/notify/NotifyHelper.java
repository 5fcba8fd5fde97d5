/*
 * Posts a status bar notification that reopens the calling activity when tapped and carries the
 * notity text as an extra. The short form uses the launcher icon and full defaults; the long form
 * chooses the icon, vibration and sound.
 */
package com.obsalin.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.obsalin.R;

/**
 * @Description 消息框
 */
public class NotifyHelper {

    /**
     * Shorthand with icon 0 and both vibration and sound on, so the full system defaults apply.
     */
    public static void notify(Context context, String title, String content, String desc, String notity) {
        notify(context, title, content, desc, notity, 0, true, true);
    }

    public static void notify(Context context, String title, String content, String desc, String notity, int icon, boolean vibrate, boolean toneplay) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        // Reopens the caller's own class with the notity extra. SINGLE_TOP reuses the instance
        // already on top instead of stacking another.
        Intent intent = new Intent(context, context.getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("notity", notity);

        // Tapping the notification also removes it.
        builder.setAutoCancel(true);
        // 0 means no icon was given and selects the launcher icon.
        builder.setSmallIcon(icon == 0 ? R.drawable.ic_launcher : icon);

        // Both flags take every system default. Vibrate alone plays 2 s on, 1 s off, twice,
        // with no initial delay.
        if (vibrate && toneplay) {
            builder.setDefaults(Notification.DEFAULT_ALL);
        } else if (vibrate) {
            builder.setVibrate(new long[]{0, 2 * 1000, 1 * 1000, 2 * 1000, 1 * 1000});
        } else if (toneplay) {
            builder.setDefaults(Notification.DEFAULT_SOUND);
        } else {
            // With neither flag, only the default lights are used.
            builder.setDefaults(Notification.DEFAULT_LIGHTS);
        }

        builder.setTicker(desc).setContentText(content).setContentTitle(title);
        // A random request code between 0 and 999999 usually keeps different calls from sharing
        // one PendingIntent. When two do match, FLAG_UPDATE_CURRENT puts the newest notity extra
        // on it.
        PendingIntent intentPend = PendingIntent.getActivity(context, (int) (Math.random() * 1000000), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(intentPend);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is always 0, so each notification replaces the previous one.
        manager.notify(0, builder.build());
    }
}
