/*
 * Static helpers that query the device's network state through Android system services: whether a
 * network is usable, its type name, Wi-Fi connection, the first non-loopback IPv4 or IPv6 address,
 * and current Wi-Fi details as a Bundle. isNetworkConnected can show an AlertDialog when offline,
 * so callers on a background thread pass null tips, as FileUploadAsync does. The address helpers
 * return null when nothing matches or enumeration fails.
 */
package com.obsalin.net;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetHelper {
    /**
     * The activity argument is ignored; every method is static.
     */
    public NetHelper(Activity activity) {
    }

    public static boolean isNetworkConnected(Context activity) {
        // The default tip text includes literal quotation marks, and they appear in the dialog.
        return isNetworkConnected(activity, "\"您的网络链接好像出了点问题，请打开网络！\"");
    }


    public static boolean isNetworkConnected(Context activity, String tips) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        // Both conditions are needed: with no active network, getActiveNetworkInfo returns null.
        if (mNetworkInfo != null && mNetworkInfo.isAvailable())
            return true;
        else {
            if (tips != null)
                new AlertDialog.Builder(activity).setMessage(tips).create().show();
            return false;
        }
    }

    public static String GetNetType(Context activity) {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Returns the active network's type name, such as WIFI or MOBILE, or an empty string when
        // none is available.
        if (mNetworkInfo != null && mNetworkInfo.isAvailable())
            return mNetworkInfo.getTypeName();
        else {
            return "";
        }

    }

    public static boolean isWiFiConnected(Context activity) {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWiFiNetworkInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Checks the Wi-Fi network itself, whether or not it is the active one.
        return mWiFiNetworkInfo.isConnected();
    }


    public static String getIPv4() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // Returns the first match in interface enumeration order, skipping loopback
                    // and link-local (169.254.x.x) addresses.
                    if (inetAddress instanceof Inet4Address && !inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static String getIPv6() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // Link-local addresses are not excluded here, so an fe80 address can be
                    // returned.
                    if (inetAddress instanceof Inet6Address && !inetAddress.isLoopbackAddress()) {
                        // Only the %wlan0 and %dummy0 scope suffixes are removed; any other scope
                        // suffix remains.
                        return inetAddress.getHostAddress().replace("%wlan0", "").replace("%dummy0", "");
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("getIP", ex.toString());
        }
        return null;
    }

    //Get hotspot name  Requires permissions  android.permission.ACCESS_WIFI_STATE
    public static Bundle getWifi(Context activity) {
        // Left empty when Wi-Fi is disabled, so callers must handle missing keys.
        Bundle map = new Bundle();
        WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);

        // Only filled in when WiFi is enabled
        if (wifiManager.isWifiEnabled()) {
            WifiInfo info = wifiManager.getConnectionInfo();
            map.putString("netname", info.getSSID());
            map.putString("routermac", info.getBSSID());
            //MAC address of this device's WiFi interface
            map.putString("mac", info.getMacAddress());
            map.putString("ip", info.getIpAddress() + "");
        }
        return map;
    }
}
