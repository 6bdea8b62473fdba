package launch;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.provider.Settings;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import host.GameServers;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts a program under Robolectric, which runs only inside a JUnit runner: main() runs the
 * program's single @Test with the command line's words, and the process ends with its result
 * (or earlier, where the program itself exits).
 */
public final class Launch {

    private Launch() {
    }

    public static void run(Class<?> program, String[] args) {
        // JUnitCore gives a test no arguments, so they travel in a system property. They are
        // joined with spaces, so an argument that holds a space comes back as several words.
        System.setProperty("launch.args", String.join(" ", args));
        Result result = new JUnitCore().run(program);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Exit status 0 only when the test passed. Each failure's trace is printed first.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The words the user gave, split at white space. */
    public static String[] words() {
        String line = System.getProperty("launch.args", "").trim();
        // Splitting "" would give one empty word, so an empty line gives no words at all.
        return line.isEmpty() ? new String[0] : line.split("\\s+");
    }

    /** What a device has before the app starts: a log on stdout, an ANDROID_ID, the game servers. */
    public static Application device() throws Exception {
        // Sends android.util.Log output to the console.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        // Started before any activity, so the app's first requests find the servers.
        GameServers.start();
        return app;
    }

    /** Lets the main looper and the background threads run, over seconds of the app's time. */
    public static void settle(int seconds) throws InterruptedException {
        // Each second is ten steps of 100 ms of looper time plus 40 ms of real sleep for the
        // background threads. For example, settle(4) moves the looper 4 s in about 1.6 s of wall
        // time.
        for (int i = 0; i < seconds * 10; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(40);
        }
    }
}
