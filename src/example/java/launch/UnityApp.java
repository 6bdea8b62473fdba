/*
 * Drives the Unity bridge under Robolectric in place of Unity. The first word picks which host
 * activity to build and is then dropped, and each later word makes one UnityPluginInterface or
 * Scan call using the fixed game object name and canned JSON. The scan words take a picture path
 * as their next word; the picture is copied to where the scan screen reads camera frames, and that
 * screen is then built from the intent the call recorded. After every call the app gets four
 * seconds to run.
 */
package launch;

import android.app.Activity;
import android.content.Intent;

import com.lk.helper.Listener;
import com.lk.plugin.scan.Scan;
import com.taltevel.helper.OKUnityPlayerActivity;
import com.taltevel.helper.OKUnityPlayerNativeActivity;
import com.taltevel.helper.UnityPluginInterface;
import com.unity3d.player.UnityPlayer;
import com.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays Unity's part: builds the host activity (native or unity, the first word; unity when not
 * given), then makes the calls the user names: init, login, logout, enter, createrole, level, pay,
 * scan PICTURE, scanlogin PICTURE, scanpay PICTURE, fan.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityApp {

    /**
     * Name of the Unity game object that results are addressed to through UnitySendMessage.
     */
    private static final String GAME_OBJ = "SDKManager";

    public static void main(String[] args) {
        Launch.run(UnityApp.class, args);
    }

    @Test
    public void run() throws Exception {
        Launch.device();
        // A mutable copy, so a leading mode word can be removed; List.of itself cannot change.
        List<String> given = new ArrayList<>(List.of(Launch.words()));
        String first = given.isEmpty() ? "" : given.get(0);
        // Only "native" or "unity" is taken as the mode. With "native init login" the host is
        // built in native mode and init and login run; with "init login" both words stay calls and
        // the other branch builds the host.
        if (first.equals("native") || first.equals("unity")) {
            given.remove(0);
        }
        Activity host;
        if (first.equals("native")) {
            host = Robolectric.buildActivity(OKUnityPlayerActivity.class).setup().get();
            // Only this branch assigns UnityPlayer.currentActivity here; the Unity-form init reads
            // that field to get its activity.
            UnityPlayer.currentActivity = host;
        } else {
            host = Robolectric.buildActivity(OKUnityPlayerNativeActivity.class).setup().get();
        }
        UnityPluginInterface sdk = new UnityPluginInterface();
        // An iterator lets a scan word take its picture with next(); a scan word with nothing
        // after it throws and fails the run.
        Iterator<String> words = given.iterator();
        while (words.hasNext()) {
            String word = words.next();
            System.out.println("> " + word);
            switch (word) {
                case "init": sdk.TALTEVELInit(GAME_OBJ, "{\"gameId\":\"130\"}"); break;
                case "login": sdk.TALTEVELLogin(GAME_OBJ, ""); break;
                case "logout": sdk.TALTEVELLogout(GAME_OBJ, ""); break;
                case "enter": sdk.TALTEVELEnterGame("{\"userName\":\"42\",\"serverId\":\"135001\",\"roleId\":\"7\",\"roleName\":\"Hero\",\"roleLevel\":\"3\",\"vipLevel\":\"1\"}"); break;
                case "createrole": sdk.TALTEVELCreateRole("{\"userName\":\"42\",\"serverId\":\"135001\",\"roleId\":\"7\",\"roleName\":\"Hero\",\"serverName\":\"S1\",\"createRoleTime\":\"1700000000\"}"); break;
                case "level": sdk.TALTEVELUpdateLevel("{\"roleLevel\":\"4\"}"); break;
                case "pay": sdk.TALTEVELPay(host, "30", "custom", "BlueDiamond", "mk_30twd", "{}", new com.taltevel.helper.Listener.PayListener() {
                        public void onPaySuccess(String msg) { System.out.println("onPaySuccess " + msg); }
                        public void onPayFailed() { System.out.println("onPayFailed"); }
                        public void onPayCancel() { System.out.println("onPayCancel"); }
                    }); break;
                case "scan":
                    // The picture must be in place before the scan starts, because the scan screen
                    // reads it as the camera frame.
                    camera(host, words.next());
                    Scan.getInstance().UnityStartScaning(GAME_OBJ, "{\"from\":\"unity\"}");
                    openScanScreen(host);
                    break;
                case "scanlogin":
                case "scanpay":
                    camera(host, words.next());
                    Scan.getInstance().startScanAndRequestServer(host, "{\"loginparam\":\"QQ\"}", "NO", null, null,
                            new Listener.GameListener() {
                                public void gameSuccess() { System.out.println("gameSuccess"); }
                                public void gameCancel() { System.out.println("gameCancel"); }
                            });
                    // Lets the call's posted work run before the recorded start of the scan screen
                    // is read.
                    Launch.settle(1);
                    openScanScreen(host);
                    break;
                case "fan": System.out.println("fan returned " + Scan.getInstance().fan()); break;
                default: System.out.println("unknown call: " + word);
            }
            Launch.settle(4);
        }
    }

    /** The picture stands in for what the camera sees. */
    private static void camera(Activity host, String picture) throws Exception {
        // REPLACE_EXISTING lets each scan word overwrite the previous picture, so every scan sees
        // the newest file.
        Files.copy(new File(picture).toPath(), new File(host.getFilesDir(), "camera.png").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
    }

    /** Opens the scan screen that the call started; the user backs out if it finds no code. */
    private static void openScanScreen(Activity host) {
        // Takes the oldest recorded activity start and removes it, so each scan word opens the
        // screen its own call started.
        Intent intent = shadowOf(host).getNextStartedActivity();
        ActivityController<CaptureActivity> screen = Robolectric.buildActivity(CaptureActivity.class, intent).setup();
        // A screen that found a code finishes by itself; a screen still open after setup is backed
        // out of, as a user would do.
        if (!screen.get().isFinishing()) {
            screen.get().onBackPressed();
        }
    }
}
