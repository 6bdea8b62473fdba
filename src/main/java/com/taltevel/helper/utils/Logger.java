/*
 * Sends SDK messages to the Android log at four levels under one tag. Each call is dropped while
 * the shared print flag is false.
 */
package com.taltevel.helper.utils;

import android.util.Log;

/**
 * SDK log under one tag; setLogMode(false) silences it.
 */
public class Logger {

    private static final String TAG = "TALTEVEL_SDK";

    /**
     * Starts true, so logging stays on until setLogMode(false) is called.
     */
    private static boolean sPrint = true;

    public static void setLogMode(boolean print) {
        sPrint = print;
    }

    public static void d(String msg) {
        if (sPrint) {
            Log.d(TAG, msg);
        }
    }

    public static void i(String msg) {
        if (sPrint) {
            Log.i(TAG, msg);
        }
    }

    public static void w(String msg) {
        if (sPrint) {
            Log.w(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (sPrint) {
            Log.e(TAG, msg);
        }
    }
}
