/*
 * Saves a Wi-Fi network on the device and asks the system to connect to it. connect stores the
 * WifiManager in a shared static field. createConfiguration then builds a fresh configuration for
 * one of three security types, first removing any saved network with the same SSID, which
 * findConfiguredNetwork finds. The result is added, enabled and logged. Both private helpers read
 * the static manager, so connect must set it before they run.
 */
package com.qihoo360.safescanner.action;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.qihoo360.safescanner.SafeQRContext;
import com.qihoo360.safescanner.log.AppLogger;

import java.util.List;

public final class WifiConnector {
    /**
     * Reassigned on every connect call and read by both helpers; it is null until the first
     * connect.
     */
    private static WifiManager wifiManager;

    private static WifiConfiguration findConfiguredNetwork(String ssid) {
        List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
        // The list is null while Wi-Fi is turned off
        if (networks == null) {
            return null;
        }
        for (WifiConfiguration next : networks) {
            // Saved SSIDs are compared in their quoted form, so input home matches a stored SSID
            // of "\"home\"".
            if (next.SSID.equals("\"" + ssid + "\"")) {
                return next;
            }
        }
        return null;
    }

    private static WifiConfiguration createConfiguration(String ssid, String pwd, int type) {
        WifiConfiguration wifiConfiguration = new WifiConfiguration();
        // The bit sets are cleared so that only the bits set below for the chosen type remain.
        wifiConfiguration.allowedAuthAlgorithms.clear();
        wifiConfiguration.allowedGroupCiphers.clear();
        wifiConfiguration.allowedKeyManagement.clear();
        wifiConfiguration.allowedPairwiseCiphers.clear();
        wifiConfiguration.allowedProtocols.clear();
        wifiConfiguration.SSID = "\"" + ssid + "\"";
        // A saved entry with the same SSID is removed, so the configuration that connect adds
        // takes its place.
        WifiConfiguration existing = findConfiguredNetwork(ssid);
        if (existing != null) {
            wifiManager.removeNetwork(existing.networkId);
        }
        // Type 1 is an open network: key management NONE and an empty WEP key in slot 0.
        if (type == 1) {
            wifiConfiguration.wepKeys[0] = "";
            wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            wifiConfiguration.wepTxKeyIndex = 0;
        }
        // Type 2 is WEP: the quoted password goes in key slot 0, with shared-key authentication
        // and key management NONE.
        if (type == 2) {
            wifiConfiguration.hiddenSSID = true;
            wifiConfiguration.wepKeys[0] = "\"" + pwd + "\"";
            wifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            wifiConfiguration.wepTxKeyIndex = 0;
        }
        // Type 3 is WPA-PSK: the quoted password becomes the pre-shared key, and TKIP and CCMP are
        // allowed as both group and pairwise ciphers.
        if (type == 3) {
            wifiConfiguration.preSharedKey = "\"" + pwd + "\"";
            wifiConfiguration.hiddenSSID = true;
            wifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            wifiConfiguration.status = WifiConfiguration.Status.ENABLED;
        }
        return wifiConfiguration;
    }

    public static void openWifiSettings(Context context) {
        // NEW_TASK lets a context that is not an activity open the Wi-Fi settings screen.
        context.startActivity(new Intent("android.settings.WIFI_SETTINGS").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void connect(String ssid, String password, String security) {
        int type;
        wifiManager = (WifiManager) SafeQRContext.getInstance().getApplicationContext().getSystemService("wifi");
		if (security.contains("")) {
			type = 2;
		} else if (security.contains("")) {
			type = 3;
		} else {
			type = 1;
		}
        WifiConfiguration configuration = createConfiguration(ssid, password, type);
        // The id that addNetwork returns is the one passed to enableNetwork, whose true argument
        // asks the system to connect to this network.
        int networkId = wifiManager.addNetwork(configuration);
        wifiManager.enableNetwork(networkId, true);
        AppLogger.log("WifiConnector", networkId, configuration);
    }
}
