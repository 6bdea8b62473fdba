/*
 * Unity-side bridge that turns PlatformState's listener callbacks into onInitFinish,
 * onLoginFinish, onLogoutFinish and onSwitchAccountFinish calls, each tagged with the Unity game
 * object name captured when the request was made. Requests use UnityPlayer.currentActivity instead
 * of an activity argument. The init listener also carries logout and account-switch events, so
 * those reach the game object after init even without a logout request. The activity-based pay
 * overload goes to PlatformState, while the Unity pay, exit and user center entries do nothing.
 */
package com.taltevel.helper;

import android.app.Activity;
import android.content.Intent;

import com.taltevel.channel.PlatformState;
import com.taltevel.helper.base.UnityBaseInterface;
import com.taltevel.helper.utils.Logger;
import com.taltevel.helper.utils.User;
import com.unity3d.player.UnityPlayer;

public class UnityPluginInterface extends UnityBaseInterface {

    @Override
    public void createRole() {
        Logger.d("CreateRoleParams  :");
    }

    @Override
    protected void enterGame() {
        // Only logs the static User fields; nothing is sent to PlatformState.
        Logger.d("userId : " + User.userId);
        Logger.d("serverId : " + User.serverId);
        Logger.d("roleId : " + User.roleId);
        Logger.d("roleName : " + User.roleName);
        Logger.d("roleLevel : " + User.roleLevel);
        Logger.d("roleVip : " + User.roleVip);
        Logger.d("roleUnion : " + User.roleUnion);
        Logger.d("roleBalance : " + User.roleBalance);
    }

    @Override
    public void TALTEVELUserCenter(String params) {

    }

    @Override
    public void TALTEVELLogin(final String gameObj, String params) {
        // The params argument is ignored, and gameObj is final so each callback below can report
        // to the object that asked for login.
        PlatformState.getInstance().login(UnityPlayer.currentActivity, new Listener.LoginListener() {

            @Override
            public void onloginFailed(int code) {
                // Failure forwards the numeric code, success forwards the platform's params
                // string, and cancel sends an empty string.
                onLoginFinish(State.FAILED, gameObj, code);
            }

            @Override
            public void onLoginSuccess(String params) {
                onLoginFinish(State.SUCCESS, gameObj, params);
            }

            @Override
            public void onLoginCancel() {
                onLoginFinish(State.CANCEL, gameObj, "");
            }

        });
    }

    @Override
    public void TALTEVELLogout(final String gameObj, String params) {
        // Only success is reported from this listener, with an empty payload.
        PlatformState.getInstance().logout(UnityPlayer.currentActivity, new Listener.LogoutListener() {
            @Override
            public void onLogoutSuccess() {
                onLogoutFinish(State.SUCCESS, gameObj, "");
            }

        });
    }

    @Override
    public void TALTEVELExit(String gameObj) {

    }

    @Override
    public void TALTEVELPay(String gameObj, String gameBaseInfo, String customInfo, String productName, String productDesc, String ext) {

    }

    @Override
    protected void onInit(final String gameObj, String params) {

        // Logout and account-switch callbacks registered at init report to the same gameObj as
        // init itself, even when they fire later.
        PlatformState.getInstance().init(UnityPlayer.currentActivity, new Listener.InitListener() {

            @Override
            public void onSwitchAccountFailed(int code) {
                onSwitchAccountFinish(State.FAILED, gameObj, code);
            }

            @Override
            public void onLogoutSuccess() {
                onLogoutFinish(State.SUCCESS, gameObj, "");
            }

            @Override
            public void onInitSuccess(String params) {
                onInitFinish(State.SUCCESS, gameObj, params);
            }

            @Override
            public void onInitFailed() {
                // Init failure carries no code, so an empty string is sent in its place.
                onInitFinish(State.FAILED, gameObj, "");
            }

            @Override
            public void onSwitchAccountSuccess(String params) {
                onSwitchAccountFinish(State.SUCCESS, gameObj, params);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to PlatformState, whatever the request code.
        PlatformState.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void TALTEVELPay(Activity activity, String amount, String developerPayload, String itemName, String productId, String extra,
            Listener.PayListener listener) {
        Logger.d("customInfo=" + developerPayload);
        Logger.d("amount=" + amount);
        // As in the activity-based bridge, PlatformState takes the item name before the developer
        // payload.
        PlatformState.getInstance().pay(activity, amount, itemName, developerPayload, productId, listener, extra);
    }

    @Override
    public void onResume() {
        // Each lifecycle hook runs the base handler first, then PlatformState; pause is forwarded
        // here, unlike in the two activity classes.
        super.onResume();
        PlatformState.getInstance().onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        PlatformState.getInstance().onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PlatformState.getInstance().onDestroy();
    }
}
