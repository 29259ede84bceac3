/*
 * Classifies the active connection for NetworkUtils. getActiveNetwork yields the active
 * NetworkInfo only while it is connected, isWifiConn and isMobileConn test its type, and
 * getMobileInfo maps a mobile link's subtype to a generation. Each call asks ConnectivityManager
 * again, so nothing is cached between calls.
 */
package com.tencent.component.utils.netinfo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Kind of the active network connection.
 */
public class NetInfoUtil {
    /**
     * The three generations are consecutive from 0 because NetworkUtils computes TYPE_2G + value,
     * e.g. MOBILE_3G (1) becomes its TYPE_3G (3); renumbering them breaks that mapping.
     */
    public static final int MOBILE_2G = 0;
    public static final int MOBILE_3G = 1;
    public static final int MOBILE_4G = 2;
    public static final int MOBILE_UNKNOWN = 3;

    /**
     * @return the connected active network, or null when there is none
     */
    public static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is not connected, such as one still connecting, counts as no
        // network.
        return info != null && info.isConnected() ? info : null;
    }

    public static boolean isWifiConn(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileConn(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * @return MOBILE_2G, MOBILE_3G, MOBILE_4G or MOBILE_UNKNOWN for the active mobile network;
     *         -1 when the active network is not a mobile one
     */
    public static int getMobileInfo(Context context) {
        if (!isMobileConn(context)) {
            // -1 lies outside MOBILE_2G..MOBILE_4G, so NetworkUtils reports UNKNOWN for a
            // connected network that is neither Wi-Fi nor mobile.
            return -1;
        }
        switch (getActiveNetwork(context).getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return MOBILE_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return MOBILE_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return MOBILE_4G;
            // Unlisted subtypes, NETWORK_TYPE_UNKNOWN included, give MOBILE_UNKNOWN (3), which
            // NetworkUtils also reports as UNKNOWN.
            default:
                return MOBILE_UNKNOWN;
        }
    }
}
