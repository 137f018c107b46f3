/*
 * Answers network questions for the diagnostic screens. The active connection from
 * ConnectivityManager decides whether the device is online and what type of connection it uses,
 * while a separate lookup checks the mobile network on its own. The connection test downloads one
 * page over HTTP and wraps the outcome in a Result. Two helpers turn the Wi-Fi address and the
 * telephony data direction into displayable values. Every call asks the system services afresh,
 * and nothing is kept between calls.
 */
package dms.pastor.diagnostictools.cdo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.cdo.Config;
import dms.pastor.diagnostictools.cdo.Result;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Network state and the connection test.
 */
public class NetUtils {

    // The page the connection test downloads; the "homepage" system property points it elsewhere
    private static final String HOMEPAGE = "http://homepage.example";

    /**
     * False both with no active network and with one that is still connecting.
     */
    public static boolean isOnline(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    // Name of the active connection's type, or null with no active connection
    public static String getNetworkType(Context context) {
        // Null here covers both a missing ConnectivityManager and no active network.
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null) {
            return null;
        }
        // Known types map to localized names; any other type falls back to the platform's own type
        // name.
        switch (info.getType()) {
            case ConnectivityManager.TYPE_MOBILE:
                return context.getString(R.string.net_type_mobile);
            case ConnectivityManager.TYPE_WIFI:
                return context.getString(R.string.net_type_wifi);
            case ConnectivityManager.TYPE_WIMAX:
                return context.getString(R.string.net_type_wimax);
            case ConnectivityManager.TYPE_ETHERNET:
                return context.getString(R.string.net_type_ethernet);
            case ConnectivityManager.TYPE_BLUETOOTH:
                return context.getString(R.string.net_type_bt);
            case ConnectivityManager.TYPE_DUMMY:
                return context.getString(R.string.net_type_dummy);
            default:
                return info.getTypeName();
        }
    }

    /**
     * Looks at the mobile network whichever network is active, so this is true while Wi-Fi is
     * active if mobile data is connected as well.
     */
    public static boolean checkMobileInternetAccess(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return info != null && info.isConnected();
    }

    /**
     * Download the homepage. Every failure comes back as a failed result, never as an exception.
     */
    public static Result testConnection() {
        // A "homepage" system property, when set, replaces the default address for this call.
        String address = System.getProperty("homepage", HOMEPAGE);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            // Ten-second limits on connecting and on each read make a stalled server end as a
            // timeout exception, which the catch turns into a failed result.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Reading the response code sends the request; any code other than 200, such as 404,
            // gives a failed result that names the code.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                return new Result(false, "Unable to download data from " + address + " (HTTP " + code + ").");
            }
            InputStream content = connection.getInputStream();
            // The whole body is read into the message, so the result text holds the downloaded
            // page.
            return new Result(true, "Data downloaded from " + address + ":\n" + Utils.readStream(content));
        } catch (Exception e) {
            // Catching every Exception also covers a malformed address and a non-HTTP URL, whose
            // connection fails the cast.
            return new Result(false, "Unable to download data from " + address + " (" + e + ").");
        } finally {
            // The connection is still null when building the URL or opening the connection threw,
            // so there is nothing to disconnect.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    // WifiInfo gives the address as a little-endian int
    public static String getWifiIpAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Zero stands for no Wi-Fi service as well as no assigned address.
        int ip = wifi == null ? 0 : wifi.getConnectionInfo().getIpAddress();
        if (ip == 0) {
            return Config.NO_IP;
        }
        return String.format("%d.%d.%d.%d", ip & 0xff, (ip >> 8) & 0xff, (ip >> 16) & 0xff, (ip >> 24) & 0xff);
    }

    /**
     * Returns a string resource id, not text; any other value, such as in-and-out or dormant
     * activity, maps to unknown.
     */
    public static int getDataDirectionRes(int direction) {
        switch (direction) {
            case TelephonyManager.DATA_ACTIVITY_NONE:
                return R.string.none;
            case TelephonyManager.DATA_ACTIVITY_IN:
                return R.string.receive;
            case TelephonyManager.DATA_ACTIVITY_OUT:
                return R.string.send;
            default:
                return R.string.unknown;
        }
    }

    /**
     * Null when the service is missing or no network is active, and both callers treat null as not
     * connected.
     */
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
