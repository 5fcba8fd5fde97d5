/*
 * Bare started service: onBind returns null, so clients cannot bind to it.
 */
package com.obsalin.notify;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class NotifyService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
