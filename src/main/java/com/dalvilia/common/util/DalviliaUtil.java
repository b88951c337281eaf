/*
 * Static helpers for device identity and for a status properties file. getUniqueKey is the entry
 * point for identifiers: it checks the READ_PHONE_STATE permission, then maps a numeric type to
 * one of the getters. These read the Android ID, a cached UUID, the telephony device ID, the wlan0
 * hardware address or the first Google account name. Separately, WriteToProperty writes a
 * properties file at the external storage root, and samsungFireRemoteReadToProperty reads
 * modifyTimeMillis from a file of the same name under another app's external files folder.
 */
package com.dalvilia.common.util;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

public class DalviliaUtil {

    private static final String TAG = "DALVILIA";

    public static final String NOT_EXIST_PROPERTIES_FILE = "not exist";

    private static final String PREFS_FILE = "device_id.xml";
    private static final String PREFS_DEVICE_ID = "device_id";
    /**
     * If the Android ID equals this value, getUUID does not hash it and falls back to the
     * telephony device ID.
     */
    private static final String COMMON_ANDROID_ID = "9774d56d682e549c";

    /**
     * Returns "not exist", the same text as NOT_EXIST_PROPERTIES_FILE, when the file is missing.
     * Otherwise it returns the stored modifyTimeMillis, or "" when the key is absent or a
     * SecurityException or IOException occurs. The context argument is not read.
     */
    public static String samsungFireRemoteReadToProperty(Context context) {

        String modifyTimeMillis = "";

        try {

            File file = null;
            file = new File(Environment.getExternalStorageDirectory() + File.separator + "Android/data"
                    + File.separator + "com.ahranta.android.arc.samsungfire"
                    + File.separator + "files" + File.separator + "monitor", "remote_status_monitor.properties");

            Log.d(TAG, "remote_status_monitor.properties exists : " + file.exists());

            if(!file.exists()) {
                return "not exist";
            }

            Properties properties = new Properties();
            try (FileInputStream fis = new FileInputStream(file)) {
                properties.load(fis);
            }

            String duration = properties.getProperty("duration", "");
            String startTimeMillis = properties.getProperty("startTimeMillis", "");
            modifyTimeMillis = properties.getProperty("modifyTimeMillis", "");
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return modifyTimeMillis;
    }

    /**
     * Creates or overwrites remote_status_monitor.properties at the external storage root. It
     * writes duration "4", with startTimeMillis and modifyTimeMillis both set to the current time
     * minus 50000 ms. IO errors are only printed.
     */
    public static void WriteToProperty(Context context){

        Log.d("test", "Environment.getExternalStorageDirectory() : " + Environment.getExternalStorageDirectory());
        File file = null;
        file = new File(Environment.getExternalStorageDirectory(), "remote_status_monitor.properties");

        try {
            FileOutputStream fos = null;

            if (!file.exists()) {
                file.createNewFile();
            }
            // The stream opens in overwrite mode, so any keys already in the file are lost.
            fos = new FileOutputStream(file);

            // 현재 시간보다 50초 이전 시간을 기록
            long startTimeMillis = System.currentTimeMillis() - 50000;
            // Example: if the current time is 1000000 ms, both time keys hold "950000".
            String modifyTimeMillis = String.valueOf(startTimeMillis);

            Log.d("test", "Write \ud604\uc7ac\uc2dc\uac04 : " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(startTimeMillis));

            Properties properties = new Properties();
            properties.setProperty( "test", "Property\uc5d0\uc11c\u00a0\ub370\uc774\ud130\ub97c\u00a0\uc800\uc7a5");
            properties.setProperty( "duration", "4");
            properties.setProperty( "startTimeMillis", modifyTimeMillis);
            properties.setProperty( "modifyTimeMillis", modifyTimeMillis);

            properties.store(fos,"Property\u00a0Test");
            fos.close();

            Log.d("prop", "write\u00a0success");

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    @SuppressLint("MissingPermission")
    public static String getIMEI(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }

    /**
     * Builds an upper-case, colon-separated hex string from the wlan0 interface's hardware
     * address; for example, bytes 0x0A and 0xFF give "0A:FF". Returns "" when there is no wlan0,
     * when its address is null, or on any exception.
     */
    private static String getMacAddress() {
        String macAddress = "";
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (!intf.getName().equalsIgnoreCase("wlan0"))
                    continue;
                byte[] mac = intf.getHardwareAddress();
                if (mac == null) {
                    return "";
                }
                StringBuilder buf = new StringBuilder();
                for (int idx = 0; idx < mac.length; idx++)
                    buf.append(String.format("%02X:", mac[idx]));
                if (buf.length() > 0) {
                    buf.deleteCharAt(buf.length() - 1);
                }
                macAddress = buf.toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return macAddress;
    }

    private static String getEmailID(Context context) {
        Account account = getAccount(AccountManager.get(context));
        if (account == null) {
            return "";
        }
        return account.name;
    }

    /**
     * Takes the first account of type "com.google", or null when there is none.
     */
    private static Account getAccount(AccountManager accountManager) {
        Account[] accounts = accountManager.getAccountsByType("com.google");
        return accounts.length > 0 ? accounts[0]: null;
    }

    @SuppressLint("MissingPermission")
    private static String getUUID(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(
                PREFS_FILE, 0);
        final String id = prefs.getString(PREFS_DEVICE_ID, null );
        if (id != null) {
            return id;
        } else {
            final String androidId = getAndroidId(context);
            try {
                UUID uuid = null;
                if (!COMMON_ANDROID_ID.equals(androidId)) {
                    // nameUUIDFromBytes always maps the same input to the same UUID, so if the
                    // cache is cleared the key comes back unchanged as long as the source ID has
                    // not changed.
                    uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                } else {
                    final String deviceId = ((TelephonyManager)
                            context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                    // The key is random only when no device ID is available, and then only the
                    // cached copy keeps it stable.
                    uuid = deviceId != null ? UUID.nameUUIDFromBytes(
                            deviceId.getBytes("utf8")) : UUID.randomUUID();
                }

                String str = uuid.toString();
                // apply saves in the background; the value is returned without waiting for the
                // write.
                prefs.edit().putString(PREFS_DEVICE_ID, str).apply();

                return str;
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Returns the permission message whenever READ_PHONE_STATE is not granted, even for types that
     * do not need it, and "" for a type outside 1 to 5. Getter results pass through unchanged, so
     * the Android ID and IMEI types can return null.
     */
    public static String getUniqueKey(int type, Context context) {
        Log.d("EMAILtest", "DalviliaUtil getUniqueKey start");
        String uniqueKey = "";
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            uniqueKey = "READ_PHONE_STATE PERMISSION NOT GRANTED";
        } else {
            // 1: Android ID, 2: UUID, 3: IMEI, 4: MAC, 5: Google 계정
            switch (type) {
                case 1:
                    uniqueKey = getAndroidId(context);
                    break;
                case 2:
                    uniqueKey = getUUID(context);
                    break;
                case 3:
                    uniqueKey = getIMEI(context);
                    break;
                case 4:
                    uniqueKey = getMacAddress();
                    break;
                case 5:
                    uniqueKey = getEmailID(context);
                    break;
            }
        }

        Log.d("EMAILtest", "DalviliaUtil getUniqueKey key : " + uniqueKey);
        return uniqueKey;
    }


}
