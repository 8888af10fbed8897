/*
 * Reads device and package facts from Android system services: a hashed device id, manifest
 * meta-data, the app's label and icon, the wlan MAC address, and whether a service class is
 * registered. Each method takes a Context per call and keeps no state. Most lookups print their
 * failures and return an empty string, null or 0 instead of throwing.
 */
package com.renvivex.library.push.util;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.List;

public class MetaDataReader {

    /**
     * Concatenates three parts and hashes them with md5Hex into 32 uppercase hex characters: the
     * telephony device id (read only when READ_PHONE_STATE is granted), the secure ANDROID_ID and
     * the MAC string. A part skipped for lack of permission adds nothing. A null returned by a
     * system call becomes the text null in the concatenation.
     */
    public static String getDeviceId(Context context) {
        String macAddress = getMacAddress(context);
        String guid = "";
        String androidId = "";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null && hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            guid = tm.getDeviceId();
        }
        ContentResolver cr = context.getContentResolver();
        if (cr != null) {
            androidId = Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);
        }
        String id = guid + androidId + macAddress;
        id = md5Hex(id);
        Logger.log("RenvivexPush", "imei: " + guid + ", androidId: " + androidId + ", macAddress: " + macAddress + ", deviceId: " + id);
        return id;
    }

    private MetaDataReader() {
    }

    /**
     * Returns the raw meta-data value for the key from this package's manifest, or null when the
     * package lookup fails, there is no meta-data bundle or the key is absent. Callers cast the
     * Object themselves.
     */
    public static Object getMetaData(Context ctx, String key) {
        ApplicationInfo appInfo = null;
        try {
            PackageManager pm = ctx.getPackageManager();
            String packageName = ctx.getPackageName();
            appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (appInfo != null && appInfo.metaData != null) {
            return appInfo.metaData.get(key);
        }
        return null;
    }

    /**
     * Digests the string's bytes in the platform default charset and writes each of the 16 digest
     * bytes as two uppercase hex digits. Any exception leaves the result as an empty string.
     */
    private static String md5Hex(String source) {
        char HexCode[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        String result = "";
        try {
            byte[] strTemp = source.getBytes();
            MessageDigest MD5 = MessageDigest.getInstance("MD5");
            MD5.update(strTemp);
            byte tmp[] = MD5.digest();
            char str[] = new char[16 * 2];
            int k = 0;
            for (byte value : tmp) {
                // Masking after the unsigned shift keeps the index in 0-15 even for negative
                // bytes: 0xAF (-81) gives index 10, 'A', and its low nibble gives 'F'.
                str[k++] = HexCode[(value >>> 4) & 0xf];
                str[k++] = HexCode[value & 0xf];
            }
            result = new String(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns true when the package manager resolves at least one service for an explicit intent
     * to that class with MATCH_DEFAULT_ONLY.
     */
    public static boolean hasRegisteredService(Context context, Class<?> serviceClass) {
        PackageManager pm = context.getPackageManager();
        Intent initServiceIntent = new Intent(context, serviceClass);
        List<ResolveInfo> infos = pm.queryIntentServices(initServiceIntent, PackageManager.MATCH_DEFAULT_ONLY);
        return infos.size() > 0;
    }

    /**
     * Takes the address from the Wi-Fi connection info. When that address is empty or equals the
     * listed constant, it scans the network interfaces for the one named wlan0 and formats that
     * interface's hardware bytes instead. The result is uppercased, and an absent address becomes
     * an empty string rather than null.
     */
    public static String getMacAddress(Context context) {
        WifiManager wifiMan = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String wifiMac = null;
        if (wifiMan != null) {
            WifiInfo wifiInfo = wifiMan.getConnectionInfo();
            wifiMac = wifiInfo.getMacAddress();
        }

        if ("02:00:00:00:00:00".equals(wifiMac) || TextUtils.isEmpty(wifiMac)) {
            String macAddr = wifiMac;
            try {
                Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
                while (nis.hasMoreElements()) {
                    NetworkInterface ni = nis.nextElement();
                    // Only the interface named wlan0 is read; if none matches, the Wi-Fi value
                    // from above is kept.
                    if (!ni.getName().equals("wlan0"))
                        continue;
                    byte[] macBytes = ni.getHardwareAddress();
                    if (macBytes != null && macBytes.length != 0) {
                        StringBuilder sb = new StringBuilder();
                        for (byte b : macBytes) {
                            // Each byte becomes two uppercase hex digits and a colon, so the bytes
                            // 0x0A and 0xFF build 0A:FF: and the trailing colon is removed below.
                            sb.append(String.format("%02X:", b));
                        }
                        if (sb.length() > 0) {
                            sb.deleteCharAt(sb.length() - 1);
                        }
                        macAddr = sb.toString();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            wifiMac = macAddr;
        }
        wifiMac = wifiMac == null ? "" : wifiMac;
        return wifiMac.toUpperCase();

    }

    private static boolean hasPermission(Context context, String permission) {
        PackageManager pkg = context.getPackageManager();
        // Compares the package manager's grant result for this package name against
        // PERMISSION_GRANTED.
        return pkg.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns the label the package manager gives this app, or an empty string on any failure,
     * including a null context. The converter uses it as the fallback notification title.
     */
    public static String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            return packageManager.getApplicationLabel(applicationInfo).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The push app key, the manifest meta-data RENVIVEX_PUSH_APPKEY ("null" when it is missing).
     */
    public static String getAppKey(Context context) {
        return String.valueOf(getMetaData(context, "RENVIVEX_PUSH_APPKEY"));
    }

    /**
     * The notifications' small icon: the app's icon.
     */
    public static int getDefaultIcon(Context context) {
        return getAppIcon(context);
    }

    /**
     * Returns the app's icon resource id, or 0 when the package lookup fails.
     */
    public static int getAppIcon(Context context) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            return applicationInfo.icon;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
