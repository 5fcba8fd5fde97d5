/*
 * Robolectric tests of NetHelper's connectivity, address and Wi-Fi helpers, run against the
 * application context. Each test sets the framework state it needs, either shadow network info or
 * Wi-Fi on/off, and then checks what NetHelper reads back.
 */
package com.obsalin.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void connectedAndNotConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected, available Wi-Fi network. It is set both as the active network and as the
        // TYPE_WIFI entry before the checks.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(manager).setActiveNetworkInfo(wifi);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        assertTrue(NetHelper.isNetworkConnected(context));
        assertTrue(NetHelper.isWiFiConnected(context));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // With no active network, isNetworkConnected must fail, an alert dialog must have been
        // shown, and GetNetType must give an empty string.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertFalse(NetHelper.isNetworkConnected(context));
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("", NetHelper.GetNetType(context));
    }

    @Test
    public void addressesKeepTheirFamily() {
        String v4 = NetHelper.getIPv4(), v6 = NetHelper.getIPv6();
        // Either lookup may give null, so only a found address is checked: IPv4 text has no colon
        // and IPv6 text has one. The address is the failure message.
        assertTrue(v4, v4 == null || !v4.contains(":"));
        assertTrue(v6, v6 == null || v6.contains(":"));
    }

    @Test
    public void wifiDetailsOnlyWhileWifiIsOn() {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // With Wi-Fi off, the Bundle must be empty; with it on, it must hold netname and ip.
        wifi.setWifiEnabled(false);
        assertTrue(NetHelper.getWifi(context).isEmpty());
        wifi.setWifiEnabled(true);
        Bundle details = NetHelper.getWifi(context);
        assertTrue(details.containsKey("netname"));
        assertTrue(details.containsKey("ip"));
    }
}
