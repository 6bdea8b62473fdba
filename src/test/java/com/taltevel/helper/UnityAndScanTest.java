/*
 * Exercises the Unity bridge and the QR-scan plug-in under Robolectric. Each test builds a host
 * activity, calls UnityPluginInterface or Scan as a script would, and reads the UnitySendMessage
 * lines and other entries from DeviceRule's output. A scan is driven by calling DeviceRule.camera
 * with the code text and then building CaptureActivity from the intent the host started. Bodies
 * the scan flow posts are read back from GameServers at /scan and picked out by their "command"
 * field.
 */
package com.taltevel.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.appmaster.AMJAVAInterface;
import com.lk.helper.Listener;
import com.lk.plugin.scan.Scan;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;
import com.zxing.activity.CaptureActivity;

import device.DeviceRule;
import host.GameServers;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Unity bridge and the QR-scan plug-in, called as Unity's scripts and the game call them. */
@RunWith(RobolectricTestRunner.class)
public class UnityAndScanTest {

    /**
     * The scan endpoint on the local GameServers port. Scanned codes carry it as sdknotify.
     */
    private static final String SCAN_URL = "http://127.0.0.1:" + GameServers.PORT + "/scan";

    @Rule
    public DeviceRule device = new DeviceRule();

    private Activity host() {
        return Robolectric.buildActivity(OKUnityPlayerNativeActivity.class).setup().get();
    }

    @Test
    public void initLoginAndLogoutAnswerTheGameObject() throws Exception {
        host();
        UnityPluginInterface sdk = new UnityPluginInterface();
        sdk.TALTEVELInit("Bridge", "{\"gameId\":\"130\"}");
        sdk.TALTEVELLogin("Bridge", "");
        device.settle(4);
        sdk.TALTEVELLogout("Bridge", "");
        device.settle(1);
        assertTrue(device.out().contains("UnitySendMessage Bridge.onInitFinish {\"code\":1,"));
        assertTrue(device.out().contains("UnitySendMessage Bridge.onLoginFinish {\"code\":1,\"message\":\"{\\\"userId\\\":\\\"a1b2c3d4e5f60718\\\""));
        assertTrue(device.out().contains("UnitySendMessage Bridge.onLogoutFinish {\"code\":1,\"message\":\"\"}"));
    }

    @Test
    public void loginWithoutNetworkSendsFailure() throws Exception {
        Activity host = host();
        shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        new UnityPluginInterface().TALTEVELLogin("Bridge", "");
        device.settle(1);
        assertTrue(device.out().contains("UnitySendMessage Bridge.onLoginFinish {\"code\":-1,\"message\":-1}"));
    }

    @Test
    public void unityScanSendsTheDecodedTextAndBackCancels() throws Exception {
        Activity host = host();
        DeviceRule.camera(host, "hello scan");
        Scan.getInstance().UnityStartScaning("Bridge", "x1");
        Robolectric.buildActivity(CaptureActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        assertTrue(device.out().contains("UnitySendMessage Bridge.onScanFinish {\"code\":1,\"message\":\"hello scan\",\"extra\":\"x1\"}"));

        new File(host.getFilesDir(), "camera.png").delete();
        Scan.getInstance().UnityStartScaning("Bridge", "x2");
        ActivityController<CaptureActivity> screen = Robolectric.buildActivity(CaptureActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        assertFalse("no code: the screen stays open", screen.get().isFinishing());
        screen.get().onBackPressed();
        assertTrue(device.out().contains("UnitySendMessage Bridge.onScanFinish {\"code\":2,\"message\":\"\",\"extra\":\"x2\"}"));
    }

    /**
     * Sets the code for the camera and starts the scan flow with the given login status, uid and
     * token. It then opens the capture screen from the started intent. settle(5) afterwards allows
     * for the server round-trips.
     */
    private void scan(Activity host, String code, String status, String uid, String token) throws Exception {
        DeviceRule.camera(host, code);
        Scan.getInstance().startScanAndRequestServer(host, "{\"loginparam\":\"QQ\"}", status, uid, token,
                new Listener.GameListener() {
                    public void gameSuccess() { }
                    public void gameCancel() { }
                });
        device.settle(1);
        Robolectric.buildActivity(CaptureActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        device.settle(5);
    }

    /**
     * Returns the first /scan body whose command matches, or null when none does.
     */
    private static JSONObject post(String command) throws Exception {
        for (String body : GameServers.bodies("/scan")) {
            if (new JSONObject(body).getString("command").equals(command)) {
                return new JSONObject(body);
            }
        }
        return null;
    }

    /**
     * A login-scan code naming connection c-7, with this test's scan URL as the notify address.
     */
    private static String loginScan() {
        return "{\"scanType\":\"loginScan\",\"connectionid\":\"c-7\",\"sdknotify\":\"" + SCAN_URL + "\"}";
    }

    @Test
    public void loginScanLogsInThroughTheSdkWhenLoggedOut() throws Exception {
        Activity host = host();
        new UnityPluginInterface().TALTEVELInit("Bridge", "{\"gameId\":\"130\"}");
        scan(host, loginScan(), "NO", null, null);
        JSONObject finish = post("ScanFinish");
        assertEquals("356938035643809", finish.getString("phonemac"));
        assertEquals("c-7", finish.getString("connectionid"));
        JSONObject ok = post("LoginOK");
        assertEquals("a1b2c3d4e5f60718", ok.getString("uid"));
        assertEquals(AMJAVAInterface.getAuthorizedString(), ok.getString("token"));
        assertEquals("130", ok.getString("gameid"));
    }

    @Test
    public void loginScanSendsTheCallersLoginWhenLoggedIn() throws Exception {
        scan(host(), loginScan(), "YSE", "u-9", "tok-9");
        JSONObject ok = post("LoginOK");
        assertEquals("u-9", ok.getString("uid"));
        assertEquals("tok-9", ok.getString("token"));
        assertFalse(device.out().contains("initGameBarLib"));
    }

    @Test
    public void aServerRefusalStopsTheScanFlow() throws Exception {
        GameServers.scanResult = "0";
        scan(host(), loginScan(), "YSE", "u-9", "tok-9");
        assertEquals(1, GameServers.bodies("/scan").size());
    }

    @Test
    public void aCodeNamingAnotherServerPostsNothing() throws Exception {
        List<String> elsewhere = new CopyOnWriteArrayList<>();
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", exchange -> {
            elsewhere.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        other.start();
        try {
            String otherUrl = "http://127.0.0.1:" + other.getAddress().getPort() + "/scan";
            scan(host(), loginScan().replace(SCAN_URL, otherUrl), "YSE", "u-9", "tok-9");
        } finally {
            other.stop(0);
        }
        assertEquals(List.of(), elsewhere);
        assertEquals(List.of(), GameServers.bodies("/scan"));
    }

    @Test
    public void payScanReportsToTheServerOnlyWhenPaid() throws Exception {
        Activity host = host();
        UnityPluginInterface sdk = new UnityPluginInterface();
        sdk.TALTEVELInit("Bridge", "{\"gameId\":\"130\"}");
        sdk.TALTEVELLogin("Bridge", "");
        device.settle(1);
        String payScan = "{\"scanType\":\"payScan\",\"connectionid\":\"c-8\",\"sdknotify\":\"" + SCAN_URL
                + "\",\"amount\":\"30\",\"productName\":\"BlueDiamond\",\"userId\":\"42\",\"serverId\":\"135001\","
                + "\"customInfo\":\"order-7\",\"productId\":\"mk_30twd\"}";
        scan(host, payScan, "NO", null, null);
        assertEquals(null, post("ChargeScanFinish"));
        assertTrue(device.out().contains("customInfo=135001:42:order-7"));

        AMJAVAInterface.setPaidForTest(true);
        scan(host, payScan, "NO", null, null);
        assertEquals("c-8", post("ChargeScanFinish").getString("connectionid"));
    }

    @Test
    public void fanReadsTheStoredString() throws Exception {
        File file = new File("my.out");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject("stored text");
        }
        try {
            assertEquals("stored text", Scan.getInstance().fan());
        } finally {
            file.delete();
        }
        assertNull("no stored file: nothing read", Scan.getInstance().fan());
    }

    @Test
    public void hostActivitiesForwardResumeAndDestroy() throws Exception {
        for (Class<? extends Activity> type : List.of(OKUnityPlayerNativeActivity.class, OKUnityPlayerActivity.class)) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).create();
            UnityPlayer.currentActivity = controller.get();
            new UnityPluginInterface().TALTEVELInit("Bridge", "{\"gameId\":\"130\"}");
            int resumed = device.count("AMJAVAInterface.onResume");
            int disposed = device.count("AMJAVAInterface.dispose");
            controller.start().resume();
            controller.pause().stop().destroy();
            assertEquals(type.getName(), resumed + 1, device.count("AMJAVAInterface.onResume"));
            assertEquals(type.getName(), disposed + 1, device.count("AMJAVAInterface.dispose"));
        }
    }
}
