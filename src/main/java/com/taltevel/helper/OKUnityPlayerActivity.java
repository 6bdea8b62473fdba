/*
 * Native activity that logs its creation and forwards resume and destroy events to the
 * PlatformState singleton, each after the superclass handler has run.
 */
package com.taltevel.helper;

import android.app.NativeActivity;
import android.os.Bundle;

import com.taltevel.channel.PlatformState;
import com.taltevel.helper.utils.Logger;

public class OKUnityPlayerActivity extends NativeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d("OKUnityPlayerActivity  onCreate !");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pause is not overridden here, so only resume and destroy reach PlatformState from this
        // activity.
        PlatformState.getInstance().onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PlatformState.getInstance().onDestroy();
    }

}
