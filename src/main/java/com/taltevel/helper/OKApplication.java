/*
 * Application subclass that runs the parent onCreate first and then writes one debug log line.
 */
package com.taltevel.helper;

import com.appmaster.AMExtendedApplication;
import com.taltevel.helper.utils.Logger;

public class OKApplication extends AMExtendedApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d("OKApplication onCreate !");
    }
}
