/*
 * Runs the game shell under Robolectric the way the native engine would. Each test starts from the
 * launcher activity, the service it starts and the native activity it opens, then drives SSDK
 * calls, JSON feedback commands and service hooks. Results come from three sources: the lines
 * DeviceRule records, where engine calls appear as "engine Class.method(args)"; Android state read
 * through Robolectric shadows; and request bodies captured by GameServers. Asynchronous steps are
 * followed by device.settle before anything is checked. The settle count is raised where the work
 * includes a wait, such as the login retry.
 */
package com.pelredor.lib;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.taltevel.helper.utils.User;

import device.DeviceRule;
import host.GameServers;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import tw.com.soltadex.mk.android.master.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The game shell's jobs, driven as the native engine drives them. */
@RunWith(RobolectricTestRunner.class)
public class GameShellTest {

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own DeviceRule.
     */
    @Rule
    public DeviceRule device = new DeviceRule();

    private Application app;
    private SNativeActivity game;

    /**
     * The order is fixed. The launcher must be set up first, because the service and the native
     * activity are both built from intents it started, read back from its shadow.
     */
    @Before
    public void launch() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SLaunchActivity launcher = Robolectric.buildActivity(SLaunchActivity.class).setup().get();
        // getNextStartedService removes the intent from the queue. The check after the time tick
        // therefore sees only a service started later.
        Robolectric.buildService(SService.class, shadowOf(app).getNextStartedService()).create();
        game = Robolectric.buildActivity(SNativeActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
    }

    @Test
    public void launchWritesThePathsStartsTheServiceAndShowsTheWaitScreen() throws Exception {
        SharedPreferences global = app.getSharedPreferences("global", Context.MODE_PRIVATE);
        assertEquals(app.getFilesDir().getAbsolutePath(), global.getString("DataPath", null));
        assertTrue(global.contains("LibPath"));
        assertEquals(app.getFilesDir().getAbsolutePath() + "/log", global.getString("LogPath", null));
        // The service reload receives the files dir, the same path stored as DataPath.
        assertTrue(device.out().contains("engine SService.reload(" + app.getFilesDir().getAbsolutePath() + ")"));
        assertTrue(game.vWait.isShowing());

        // A time-tick broadcast should start SService again, which shows up as a new entry in the
        // started-service queue.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        device.settle(1);
        assertEquals(SService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void loginNotifiesTheEngineAndFailureRetries() throws Exception {
        // init and login run with empty parameters. settle(4) lets the login finish before the
        // token notification is looked for.
        SSDK.init(game, "");
        SSDK.login(game, "");
        device.settle(4);
        assertTrue(device.out().contains("engine SUtility.nativeExcScript(OnSdkEvent.Notify('a1b2c3d4e5f60718=" + SSDK.gToken + "'))"));

        // Clearing the active network makes the next login fail with code -1.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SSDK.login(game, "");
        device.settle(1);
        assertTrue(device.out().contains("engine SUtility.nativeExcScript(OnSdkEvent.LoginFailedResult([[-1]]))"));
        // The retry message is absent right after the failure and appears only after three more
        // settle steps. This shows the retry is delayed, not immediate.
        assertFalse(device.out().contains("Try reconnect login"));
        device.settle(3);
        assertTrue(device.out().contains("engine SUtility.nativeLog(SDKLog: Try reconnect login)"));
    }

    @Test
    public void deinitTellsTheEngineTheUserExits() throws Exception {
        assertEquals(1, SSDK.deinit());
        device.settle(1);
        assertTrue(device.out().contains("engine SUtility.nativeExcScript(OnSdkEvent.UserExit())"));
    }

    @Test
    public void feedbackScreenWebAndWaitScreen() throws Exception {
        // "On" set to "1" sets FLAG_KEEP_SCREEN_ON and "0" clears it. After clearing, the masked
        // bit must be exactly zero.
        SSDK.feedback("{\"Cmd\":\"ScreenOn\",\"On\":\"1\"}");
        device.settle(1);
        int flags = game.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        SSDK.feedback("{\"Cmd\":\"ScreenOn\",\"On\":\"0\"}");
        device.settle(1);
        assertEquals(0, game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Any other value, here "yes", is expected to produce the LocationFailed script call.
        SSDK.feedback("{\"Cmd\":\"ScreenOn\",\"On\":\"yes\"}");
        device.settle(1);
        assertTrue(device.out().contains("engine SUtility.nativeExcScript(OnPlayerEvent.LocationFailed())"));

        // TriggerWeb opens the URL through an ACTION_VIEW intent straight away, so no settle is
        // needed before reading it.
        SSDK.feedback("{\"Cmd\":\"TriggerWeb\",\"URL\":\"https://game.example/news\"}");
        Intent web = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://game.example/news", web.getDataString());

        // The wait screen is kept before ClearBackground. That command both dismisses it and sets
        // the activity's field to null.
        SWait wait = game.vWait;
        SSDK.feedback("{\"Cmd\":\"ClearBackground\"}");
        device.settle(1);
        assertNull(game.vWait);
        assertFalse(wait.isShowing());
    }

    @Test
    public void feedbackLocationIsRegisteredOnceReportedAndRemoved() throws Exception {
        // Even with location permissions granted, an enable command that lacks Interval ends in
        // LocationFailed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        String disable = "{\"Cmd\":\"EnableLocation\",\"Enable\":\"0\"}";
        // Disabling before anything is enabled must not break the enables that follow.
        SSDK.feedback(disable);
        String enable = "{\"Cmd\":\"EnableLocation\",\"Enable\":\"1\",\"Type\":\"gps\",\"Interval\":\"0\",\"Offset\":\"0\"}";
        SSDK.feedback(enable.replace(",\"Interval\":\"0\"", ""));
        device.settle(1);
        assertTrue(device.out().contains("engine SUtility.nativeExcScript(OnPlayerEvent.LocationFailed())"));
        // Enabling twice must still register one listener: one simulated fix gives a count of 1,
        // not 2.
        SSDK.feedback(enable);
        SSDK.feedback(enable);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(25.5);
        location.setLongitude(121.25);
        location.setAltitude(10);
        // Expects six decimals with a dot. The default locale is switched to Germany, which writes
        // a comma, so the check shows the coordinate text does not follow the default locale.
        String reported = "OnPlayerEvent.LocationChged(25.500000,121.250000,10.000000)";
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            shadowOf(lm).simulateLocation(location);
            device.settle(1);
            assertEquals(1, device.count(reported));

            // After disable, a new fix adds nothing. Enabling again restores reporting and raises
            // the count from 1 to 2.
            SSDK.feedback(disable);
            shadowOf(lm).simulateLocation(location);
            device.settle(1);
            assertEquals("no updates once disabled", 1, device.count(reported));
            SSDK.feedback(enable);
            shadowOf(lm).simulateLocation(location);
            device.settle(1);
            assertEquals(2, device.count(reported));
        } finally {
            // Restoring the locale in finally keeps later tests from running under the German
            // default, even when an assertion fails.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void feedbackRoleAndUpload() throws Exception {
        SSDK.feedback("{\"Cmd\":\"CreateRole\",\"userName\":\"42\",\"serverId\":\"7\",\"roleId\":\"r1\",\"roleName\":\"Hero\"}");
        // CreateRole and EnterGame fill the static User fields at once, with no settle in between.
        assertEquals("r1", User.roleId);
        SSDK.feedback("{\"Cmd\":\"EnterGame\",\"userName\":\"42\",\"serverId\":\"7\",\"roleId\":\"r1\",\"roleLevel\":\"9\"}");
        assertEquals("9", User.roleLevel);

        // BackGroundUpload posts the file's text to the given URL and leaves the file in place.
        File file = new File(app.getFilesDir(), "upload.txt");
        Files.writeString(file.toPath(), "saved game");
        SSDK.feedback("{\"Cmd\":\"BackGroundUpload\",\"FilePath\":\"" + file + "\",\"URLPath\":\"http://127.0.0.1:"
                + GameServers.PORT + "/report\"}");
        device.settle(1);
        assertEquals(List.of("saved game"), GameServers.bodies("/report"));
        assertTrue("BackGroundUpload keeps the file", file.exists());

        // ReportByType with "crash" sends crash.log from the service's log path to the same
        // /report endpoint, then deletes the file. The captured bodies build up, so the list holds
        // the upload first and then the report.
        File log = new File(SService.getLogPath(), "crash.log");
        log.getParentFile().mkdirs();
        Files.writeString(log.toPath(), "crash report");
        SSDK.feedback("{\"Cmd\":\"ReportByType\",\"Type\":\"crash\"}");
        device.settle(1);
        assertEquals(List.of("saved game", "crash report"), GameServers.bodies("/report"));
        assertFalse("ReportByType deletes the report once the server has it", log.exists());
    }

    @Test
    public void triggerSchedulesEveryFifthBreath() throws Exception {
        // The counter is reset so this test counts from zero. Six triggers give six breaths but
        // two schedules. That fits a schedule whenever the counter is a multiple of five, at
        // counts 0 and 5, which are the first and sixth calls.
        SService.g_ScheduleCounter = 0;
        for (int i = 0; i < 6; i++) {
            SService.g_Service.trigger();
        }
        assertEquals(6, device.count("engine SService.breathe()"));
        assertEquals(2, device.count("engine SService.schedule()"));
    }

    @Test
    public void notificationShowsTheTextUnlessTheGameIsOnTop() throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // With no task list set, the notification is posted, and its text is the Txt field of the
        // JSON.
        SService.notification("Title", "{\"Txt\":\"Come back\"}", 0);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Come back", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        nm.cancelAll();
        // Once the running-task list shows SNativeActivity on top, the same call posts nothing.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app, SNativeActivity.class);
        top.numRunning = 1;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(top));
        SService.notification("Title", "{\"Txt\":\"Come back\"}", 0);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    @Config(qualifiers = "w1920dp-h1200dp-land-mdpi")
    public void waitScreenFitsASixteenByNineBox() throws Exception {
        // Gaining window focus is what makes the wait screen size its box here.
        game.vWait.onWindowFocusChanged(true);
        RelativeLayout.LayoutParams box = (RelativeLayout.LayoutParams) game.vWait.findViewById(R.id.n_show).getLayoutParams();
        assertEquals(1920, box.width);
        assertEquals(1080, box.height);
        assertEquals(0, box.leftMargin);
        assertEquals(60, box.topMargin);
    }

    @Test
    public void progressNeverMovesBackAndHalvesLargeGaps() throws Exception {
        ProgressBar bar = (ProgressBar) game.vWait.findViewById(R.id.n_process);
        // The bar starts at 10 with a target of 80. The first 100 ms step closes half the gap, 10
        // + (80 - 10) / 2 = 45, and the next two steps move one point each, to 46 and 47.
        bar.setProgress(10);
        game.vWait.setTxtP(80);
        int[] expected = {45, 46, 47};
        for (int step : expected) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            assertEquals(step, bar.getProgress());
        }
        // After ten seconds the bar has reached 80. A later, lower target of 20 does not pull it
        // back.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(80, bar.getProgress());
        game.vWait.setTxtP(20);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(80, bar.getProgress());
    }

    /**
     * Builds and shows a video screen whose first callback counts into calls[0] and second into
     * calls[1]. The screen is kept in the field so the test can look up its views.
     */
    private int[] video(boolean canStop) {
        final int[] calls = new int[2];
        SVedioScreen screen = new SVedioScreen(game, () -> calls[0]++, "/data/intro.mp4", canStop, () -> calls[1]++);
        screen.show();
        this.screen = screen;
        return calls;
    }

    private SVedioScreen screen;

    @Test
    public void videoCallsBackOnceOnCompletionErrorOrLongClick() throws Exception {
        int[] calls = video(true);
        SVedioView view = (SVedioView) screen.findViewById(R.id.VedioView);
        // Completion followed by an error on the same view must still call the first callback only
        // once, and the screen must close.
        shadowOf(view).getOnCompletionListener().onCompletion(null);
        shadowOf(view).getOnErrorListener().onError(null, 1, 0);
        device.settle(1);
        assertEquals(1, calls[0]);
        assertFalse(screen.isShowing());

        calls = video(true);
        View main = screen.findViewById(R.id.vediomain);
        // The first long click returns false. A tap then shows the long-click hint, and a long
        // click after that is handled, calling each callback once.
        assertFalse("a long click before the first tap is ignored", main.performLongClick());
        main.performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.longclick).getVisibility());
        assertTrue(main.performLongClick());
        device.settle(1);
        assertEquals(1, calls[0]);
        assertEquals(1, calls[1]);
    }
}
