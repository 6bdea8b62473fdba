package com.taltevel.helper.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.UUID;

/**
 * Small helpers shared by the SDK: toasts, assets/ok_config.cfg, manifest meta-data, network state
 * and order ids.
 */
public class Helper {

    /**
     * Toast.makeText needs a thread with a Looper, normally the main thread.
     */
    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The value of key in assets/ok_config.cfg, or null when the file or the key is absent.
     */
    public static String getOKConfigContentByKey(Context context, String key) {
        try {
            // The file is opened and parsed on every call; nothing is cached.
            InputStream in = context.getAssets().open("ok_config.cfg");
            try {
                Properties properties = new Properties();
                properties.load(in);
                return properties.getProperty(key);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // Any IOException lands here, a read error as well as a missing file.
            Logger.w("ok_config.cfg is not exist !");
            return null;
        }
    }

    /**
     * The application's meta-data value for key as text, or null when absent.
     */
    public static String getMeteDataByKey(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData == null || metaData.get(key) == null) {
                return null;
            }
            // String.valueOf turns non-string meta-data into text; an integer entry such as 130
            // comes back as "130".
            return String.valueOf(metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as unavailable.
        return info != null && info.isConnected();
    }

    /**
     * A new order id on each call.
     */
    public static String getOrderId() {
        // 32 hex digits: a random UUID with its four dashes removed.
        return UUID.randomUUID().toString().replace("-", "");
    }
}
