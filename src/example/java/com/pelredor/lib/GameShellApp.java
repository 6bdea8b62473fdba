/*
 * Drives the game shell under Robolectric in place of the native engine. It builds the launcher,
 * then builds by hand the service and the game activity whose intents the launcher recorded,
 * because Robolectric records those starts without running them. Each command-line word selects
 * one SSDK, SService or wait-screen call, and a word that needs arguments consumes the following
 * words by moving the index. After every call the looper and background threads get four seconds
 * of app time, so callbacks and log lines appear before the next word runs.
 */
package com.pelredor.lib;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import launch.Launch;
import tw.com.soltadex.mk.android.master.R;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the native engine's part: starts SLaunchActivity, follows the service and the activity it
 * starts, then makes the calls the user names: init, login, pay, logout, usercenter, feedback JSON,
 * deinit, progress N, notify TITLE MESSAGE, tick N, video FILE [skip].
 */
@RunWith(RobolectricTestRunner.class)
public class GameShellApp {

    public static void main(String[] args) {
        Launch.run(GameShellApp.class, args);
    }

    @Test
    public void run() throws Exception {
        Application app = Launch.device();
        // setup() drives onCreate through onResume; the launcher's onCreate records a service
        // start and an activity start, then finishes.
        SLaunchActivity launcher = Robolectric.buildActivity(SLaunchActivity.class).setup().get();
        // The service intent is only recorded, so it is taken here and the service is created and
        // sent one start command (flags 0, start id 1).
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildService(SService.class, service).create().startCommand(0, 1);
        // The game activity is built from the exact intent the launcher recorded, so any extras it
        // carries reach onCreate.
        SNativeActivity game = Robolectric.buildActivity(SNativeActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        // vWait is null once SUtility.clearBackground has run, so this prints false rather than
        // failing.
        System.out.println("wait screen showing: " + (game.vWait != null && game.vWait.isShowing()));
        // On a device the window manager gives the newly shown dialog window focus.
        game.vWait.getWindow().getDecorView().dispatchWindowFocusChanged(true);
        Launch.settle(1);

        // A list with an index, rather than a for-each, lets argument words be consumed: ++i reads
        // the next word and skips it on the following pass.
        List<String> words = List.of(Launch.words());
        for (int i = 0; i < words.size(); i++) {
            String word = words.get(i);
            System.out.println("> " + word);
            switch (word) {
                case "init": SSDK.init(game, ""); break;
                case "login": SSDK.login(game, ""); break;
                case "pay": SSDK.pay("order-1", "30", "custom", "BlueDiamond", "30 diamonds", "mk_30twd", "1", "", "{}"); break;
                case "logout": SSDK.logout(""); break;
                case "usercenter": SSDK.userCenter(""); break;
                // The next word is passed whole as the feedback JSON; with no word after
                // "feedback", get throws and the test ends as a failure.
                case "feedback": SSDK.feedback(words.get(++i)); break;
                case "deinit": System.out.println("deinit returned " + SSDK.deinit()); break;
                case "progress":
                    int percent = Integer.parseInt(words.get(++i));
                    // The wait screen may already be gone, because the engine cleared it or an
                    // earlier call did.
                    if (game.vWait == null) {
                        System.out.println("no wait screen is showing; progress " + percent + " not shown");
                        break;
                    }
                    game.vWait.setTxtP(percent);
                    // The progress view updates through posted work, so the looper runs before the
                    // bar is read back.
                    Launch.settle(10);
                    System.out.println("progress " + ((ProgressBar) game.vWait.findViewById(R.id.n_process)).getProgress());
                    break;
                case "notify":
                    // The two words after "notify" are the title and the message, for example
                    // "notify Hi Ready" gives title Hi and message Ready; i then skips both.
                    SService.notification(words.get(i + 1), words.get(i + 2), 0);
                    i += 2;
                    NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
                    // The shadow keeps every posted notification, so earlier ones print again
                    // along with the new one.
                    for (Notification n : shadowOf(nm).getAllNotifications()) {
                        System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                                + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
                    }
                    break;
                case "tick": SService.timeStartup(Integer.parseInt(words.get(++i))); break;
                case "video":
                    // The third word counts only when it is exactly "skip". "video a.mp4 skip"
                    // sets skip and advances i by 2; "video a.mp4 tick 3" leaves skip false and
                    // advances i by 1, so tick still runs.
                    boolean skip = i + 2 < words.size() && words.get(i + 2).equals("skip");
                    video(game, words.get(i + 1), skip);
                    i += skip ? 2 : 1;
                    break;
                default: System.out.println("unknown call: " + word);
            }
            // The four seconds give the called code's threads and posted callbacks time to finish
            // and print before the next word.
            Launch.settle(4);
        }
    }

    /** Plays the video; ShadowVideoView, given the file's length as its duration, stands in for the decoder. */
    private static void video(SNativeActivity game, String file, boolean skip) throws Exception {
        // Each callback only prints, so the output shows whether the video ended on its own or the
        // user stopped it.
        SVedioScreen screen = new SVedioScreen(game, () -> System.out.println("video finished"), file, true,
                () -> System.out.println("video stopped by the user"));
        screen.show();
        SVedioView view = (SVedioView) screen.findViewById(R.id.VedioView);
        int duration = (int) new File(file).length();
        shadowOf(view).setDuration(duration);
        Launch.settle(1);
        if (skip) {
            // Both a click and a long click are sent to the main view, so the stop callback prints
            // if the screen handles either.
            screen.findViewById(R.id.vediomain).performClick();
            screen.findViewById(R.id.vediomain).performLongClick();
        } else {
            // Advancing the main looper by the duration plays the video out; a 5000-byte file
            // gives 5000 ms. The shadow never ends playback on its own, so completion is then
            // fired by hand.
            ShadowLooper.idleMainLooper(duration, TimeUnit.MILLISECONDS);
            shadowOf(view).getOnCompletionListener().onCompletion(null);
        }
    }
}
