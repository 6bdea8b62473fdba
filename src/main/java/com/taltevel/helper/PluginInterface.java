/*
 * Activity-based bridge that implements BaseInterface by handing each SDK operation to the
 * PlatformState singleton. The final entry points in BaseInterface parse the game's JSON and fill
 * the static User fields, then call the hooks here (onInit, createRole, enterGame), so User is the
 * state the two classes share. Login, logout, exit and pay pass the caller's listener straight
 * through. Lifecycle events run the base handler before PlatformState's.
 */
package com.taltevel.helper;

import android.app.Activity;
import android.content.Intent;

import com.taltevel.channel.PlatformState;
import com.taltevel.helper.base.BaseInterface;
import com.taltevel.helper.utils.Logger;
import com.taltevel.helper.utils.User;

public class PluginInterface extends BaseInterface {

    /**
     * Nothing is set up here; the base constructor only clears the crash-handler flag.
     */
    public PluginInterface() {
    }

    @Override
    protected void onInit(Activity activity, String params, Listener.InitListener listener) {
        // Reached only through BaseInterface.TALTEVELInit, after gameId parsing, the activation
        // check and crash handler setup; params is not passed on.
        PlatformState.getInstance().init(activity, listener);
    }

    @Override
    public void TALTEVELLogin(Activity activity, String params, Listener.LoginListener listener) {
        PlatformState.getInstance().login(activity, listener);
    }

    @Override
    public void TALTEVELExit(Activity activity, Listener.ExitListener listener) {
        PlatformState.getInstance().exit(activity, listener);
    }

    @Override
    public void TALTEVELPay(Activity activity, String amount, String developerPayload, String itemName, String productId, String extra, Listener.PayListener listener) {
        // The developer payload is logged under the key name customInfo.
        Logger.d("customInfo=" + developerPayload);
        Logger.d("amount=" + amount);
        // PlatformState takes the item name before the developer payload.
        PlatformState.getInstance().pay(activity, amount, itemName, developerPayload, productId, listener, extra);
    }

    @Override
    public void TALTEVELUserCenter(Activity activity, String params) {

    }

    @Override
    public void TALTEVELLogout(Activity activity, String params, Listener.LogoutListener listener) {
        PlatformState.getInstance().logout(activity, listener);
    }

    @Override
    public void onResume() {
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

    @Override
    public void createRole() {
        // Role fields are already stored in User by TALTEVELCreateRole before this runs.
        Logger.d("CreateRoleParams  :");
    }

    @Override
    protected void enterGame() {
        // User fields are filled by TALTEVELEnterGame just before this is called; a field stays empty
        // when its JSON key was absent.
        Logger.d("userId : " + User.userId);
        Logger.d("serverId : " + User.serverId);
        Logger.d("roleId : " + User.roleId);
        Logger.d("roleName : " + User.roleName);
        Logger.d("roleLevel : " + User.roleLevel);
        Logger.d("roleVip : " + User.roleVip);
        Logger.d("roleUnion : " + User.roleUnion);
        Logger.d("roleBalance : " + User.roleBalance);
    }

    /**
     * <b>功 能: </b>隐藏或显示悬浮窗 <br/>.
     *
     * @param isHide
     */
    public void hideFolatWindow(boolean isHide) {
        PlatformState.getInstance().hideFolatWindow(isHide);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to PlatformState after the empty base handler, with no
        // filtering by request code.
        PlatformState.getInstance().onActivityResult(requestCode, resultCode, data);
    }

}
