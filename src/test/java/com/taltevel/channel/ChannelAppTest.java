/*
 * Drives the channel demo app under Robolectric, through MainActivity's buttons and through
 * PluginInterface directly. It checks the listener lines recorded by DeviceRule, the activation
 * bodies captured by GameServers and the static User fields. start() builds the activity and lets
 * its start-up init run. tap() clicks a button and then settles four steps, so delayed work such
 * as login finishes before the next tap.
 */
package com.taltevel.channel;

import android.content.Context;
import android.net.ConnectivityManager;

import com.appmaster.AMJAVAInterface;
import com.ericssonlabs.R;
import com.taltevel.helper.Listener;
import com.taltevel.helper.PluginInterface;
import com.taltevel.helper.utils.User;

import device.DeviceRule;
import host.GameServers;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The channel demo app's jobs, through its buttons as the user taps them. */
@RunWith(RobolectricTestRunner.class)
public class ChannelAppTest {

    @Rule
    public DeviceRule device = new DeviceRule();

    /**
     * One settle after setup lets the start-up init and its activation post complete.
     */
    private MainActivity start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        device.settle(1);
        return activity;
    }

    private void tap(MainActivity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        device.settle(4);
    }

    @Test
    public void initSucceedsAndActivatesTheDeviceOnce() throws Exception {
        MainActivity activity = start();
        assertTrue(device.out().contains("onInitSuccess:{\"hasUserCenter\":false,\"hasLogoutUI\":false}"));
        List<String> posts = GameServers.bodies("/activation");
        assertEquals(1, posts.size());
        assertEquals("130", new JSONObject(posts.get(0)).getString("gameid"));

        new PluginInterface().TALTEVELInit(activity, "{\"gameId\":\"130\"}", initListener());
        device.settle(1);
        assertEquals("the marker file stops a second activation", 1, GameServers.bodies("/activation").size());
    }

    @Test
    public void loginSucceedsThreeSecondsAfterSignIn() throws Exception {
        MainActivity activity = start();
        activity.findViewById(R.id.login_btn).performClick();
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertFalse(device.out().contains("onLoginSuccess"));
        device.settle(1);
        String out = device.out();
        // Cuts the JSON out of the output, from just after "onLoginSuccess:" (15 characters) up to
        // the first closing brace after it.
        JSONObject login = new JSONObject(out.substring(out.indexOf("onLoginSuccess:") + 15, out.indexOf('}', out.indexOf("onLoginSuccess:")) + 1));
        assertEquals("a1b2c3d4e5f60718", login.getString("userId"));
        assertEquals(AMJAVAInterface.getAuthorizedString(), login.getString("token"));
    }

    @Test
    public void loginFailsWithoutNetwork() throws Exception {
        MainActivity activity = start();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        tap(activity, R.id.login_btn);
        assertTrue(device.out().contains("onloginFailed:-1"));
        assertFalse(device.out().contains("onLoginSuccess"));
    }

    @Test
    public void payIsRefusedWhileTheBillingStandInAnswersUnpaid() throws Exception {
        MainActivity activity = start();
        tap(activity, R.id.login_btn);
        tap(activity, R.id.enter_btn);
        tap(activity, R.id.pay_btn);
        assertTrue(device.out().contains("onPayFailed:"));
        assertTrue(device.out().contains("customInfo=135001:player@mail.example:fsafafs"));
    }

    @Test
    public void paidPurchaseReportsTheAmount() throws Exception {
        MainActivity activity = start();
        tap(activity, R.id.login_btn);
        AMJAVAInterface.setPaidForTest(true);
        final String[] result = new String[1];
        new PluginInterface().TALTEVELPay(activity, "30", "info", "BlueDiamond", "mk_30twd", "{}", new Listener.PayListener() {
            public void onPaySuccess(String msg) { result[0] = msg; }
            public void onPayFailed() { result[0] = "failed"; }
            public void onPayCancel() { result[0] = "cancel"; }
        });
        device.settle(1);
        assertEquals("30", new JSONObject(result[0]).getString("amount"));
        assertTrue(device.out().contains("AppsFlyerLib.trackEvent af_purchase"));
    }

    @Test
    public void enterGameFillsTheUser() throws Exception {
        tap(start(), R.id.enter_btn);
        assertEquals("player@mail.example", User.userId);
        assertEquals("135001", User.serverId);
        assertEquals("10", User.roleVip);
        assertEquals("", User.roleId);
    }

    @Test
    public void logoutAndExitSucceed() throws Exception {
        MainActivity activity = start();
        tap(activity, R.id.logout_btn);
        assertTrue(device.out().contains("onLogoutSuccess:"));
        final boolean[] exited = new boolean[1];
        new PluginInterface().TALTEVELExit(activity, new Listener.ExitListener() {
            public void onExitSuccess() { exited[0] = true; }
            public void onExitCancel() { }
        });
        assertTrue(exited[0]);
    }

    /**
     * A listener that ignores every callback, used when only the activation count matters.
     */
    private static Listener.InitListener initListener() {
        return new Listener.InitListener() {
            public void onInitSuccess(String msg) { }
            public void onInitFailed() { }
            public void onSwitchAccountSuccess(String msg) { }
            public void onSwitchAccountFailed(int code) { }
            public void onLogoutSuccess() { }
        };
    }
}
