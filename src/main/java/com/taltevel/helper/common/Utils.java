package com.taltevel.helper.common;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.taltevel.helper.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device identity and the device payload of the activation report.
 */
public class Utils {

    /**
     * Called once per check(), on the worker thread rather than the main thread, so an
     * implementation must not touch views directly.
     */
    public static interface CheckListener {
        public void onFinish(String msg);
    }

    /**
     * The device's ANDROID_ID.
     */
    public static String id(Context context) {
        // May be null; JSONObject.put with a null value drops the key, so the payload then carries
        // no deviceId.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Builds the device payload on a background thread, since the listener does network I/O, and
     * hands it to the listener.
     */
    public static void check(final Context context, final int sdkId, final String stationId,
            final CheckListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject json = new JSONObject();
                try {
                    json.put("sdkId", sdkId);
                    // A null stationId is sent as "" so the key is always present.
                    json.put("stationId", stationId == null ? "" : stationId);
                    json.put("deviceId", id(context));
                    json.put("model", Build.MODEL);
                    json.put("osVersion", Build.VERSION.RELEASE);
                    json.put("package", context.getPackageName());
                } catch (JSONException e) {
                    Logger.e("check payload: " + e);
                }
                // Runs even after a JSONException, with whatever keys were added before it failed.
                listener.onFinish(json.toString());
            }
        }).start();
    }
}
