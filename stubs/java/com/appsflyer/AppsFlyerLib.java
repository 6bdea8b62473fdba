/*
 * Stand-in for the ad-attribution library (not here): each call prints what it was given.
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.Map;

public class AppsFlyerLib {

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void setImeiData(String imei) {
        System.out.println("AppsFlyerLib.setImeiData " + imei);
    }

    public void setAndroidIdData(String androidId) {
        System.out.println("AppsFlyerLib.setAndroidIdData " + androidId);
    }

    /**
     * Only prints; in the real AppsFlyer library, this call and trackEvent send app launches and
     * events to its servers.
     */
    public void startTracking(Application application, String devKey) {
        System.out.println("AppsFlyerLib.startTracking devKey=" + devKey);
    }

    public void setCustomerUserId(String userId) {
        System.out.println("AppsFlyerLib.setCustomerUserId " + userId);
    }

    public void trackEvent(Context context, String event, Map<String, Object> values) {
        System.out.println("AppsFlyerLib.trackEvent " + event + " " + values);
    }
}
