/*
 * Keeps a static handle to the running application, set in onCreate, so getApp returns null until
 * onCreate has run. It also derives a device token: the hex MD5 of the Android ID plus the package
 * name, or of the telephony device ID when the Android ID equals one fixed value. The token is
 * cached in a static field after the first call.
 */
package com.alsavo.app.core;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.security.MessageDigest;

public class DDApplication extends Application {
    public static DDApplication app;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
    }

    public static DDApplication getApp() {
        return app;
    }

    private static String deviceToken;

    public String getDeviceToken() {
        if (!TextUtils.isEmpty(deviceToken)) {
            return deviceToken;
        }
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // The package name is appended in both branches, so two apps on one device get different
        // tokens.
        if (!"9774d56d682e549c".equals(androidId)) {
            deviceToken = md5(androidId + getPackageName());
        } else {
            @SuppressWarnings("static-access")
            String deviceId = ((TelephonyManager) this.getSystemService(
                    Context.TELEPHONY_SERVICE)).getDeviceId();
            deviceToken = md5(deviceId + getPackageName());
        }
        return deviceToken;
    }

    public static String md5(String string) {
        // Null or empty input returns null instead of a hash.
        if (TextUtils.isEmpty(string)) {
            return null;
        }

        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }

        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // A byte below 0x10 gets a leading zero so that each byte yields two digits, e.g. 0x0A
            // becomes "0a". The 16-byte digest therefore always gives 32 characters.
            if ((b & 0xFF) < 0x10)
                hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }

        return hex.toString();
    }

}
