/*
 * Stand-in for the sign-in and billing platform (not here). It signs the device in as a guest, by
 * its ANDROID_ID, and answers every purchase unpaid unless a test's own call set purchases paid.
 * The other calls print what they were asked.
 */
package com.appmaster;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.UUID;

public class AMJAVAInterface {

    private static AMGamebarListener sListener;
    private static String sAuthorized;
    private static boolean sPaid = false;

    /** For tests only: whether the billing stand-in answers purchases paid. */
    public static void setPaidForTest(boolean paid) {
        sPaid = paid;
    }

    public static void initGameBarLib(Activity activity, String gameBarId, String language, boolean debug,
            AMGamebarListener listener) {
        System.out.println("AMJAVAInterface.initGameBarLib gameBarId=" + gameBarId + " language=" + language);
        sListener = listener;
        final String aid = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        sAuthorized = aid == null || aid.isEmpty() ? null : UUID.randomUUID().toString();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sListener.onLoginHandler(aid, "guest", "");
            }
        });
    }

    public static String getAuthorizedString() {
        return sAuthorized;
    }

    public static void customPurchase(final String orderId, final String productId, String productName,
            String amount, String currency, final String customInfo) {
        System.out.println("AMJAVAInterface.customPurchase orderId=" + orderId + " productId=" + productId
                + " productName=" + productName + " amount=" + amount + " " + currency + " customInfo=" + customInfo);
        if (sListener == null) {
            System.out.println("AMJAVAInterface.customPurchase: not signed in (initGameBarLib not called), no answer");
            return;
        }
        final boolean paid = sPaid;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sListener.onCustomPurchaseHandler(paid, orderId, productId, customInfo);
            }
        });
    }

    public static String[] getFriendData() {
        System.out.println("AMJAVAInterface.getFriendData: none");
        return new String[0];
    }

    public static void hideButton(boolean hide) {
        System.out.println("AMJAVAInterface.hideButton " + hide);
    }

    public static void showMain() {
        System.out.println("AMJAVAInterface.showMain");
    }

    public static void onResume() {
        System.out.println("AMJAVAInterface.onResume");
    }

    public static void onPause() {
        System.out.println("AMJAVAInterface.onPause");
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("AMJAVAInterface.onActivityResult " + requestCode + " " + resultCode);
    }

    public static void dispose() {
        System.out.println("AMJAVAInterface.dispose");
    }
}
