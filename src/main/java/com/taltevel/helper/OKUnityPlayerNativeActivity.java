/*
 * Unity player activity with the same lifecycle forwarding: resume and destroy go to the
 * PlatformState singleton after the superclass handler runs.
 */
package com.taltevel.helper;

import android.os.Bundle;

import com.taltevel.channel.PlatformState;
import com.taltevel.helper.utils.Logger;
import com.unity3d.player.UnityPlayerActivity;

public class OKUnityPlayerNativeActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d("OKUnityPlayerActivity  onCreate !");
    }

    @Override
    protected void onResume() {
        // The superclass runs first, so the base activity's own resume handling happens before the
        // platform hook.
        super.onResume();
        PlatformState.getInstance().onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PlatformState.getInstance().onDestroy();
    }

}
