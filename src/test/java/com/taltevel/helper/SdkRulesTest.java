/*
 * Checks three rules directly, without a running app: the config-file and meta-data lookups, the
 * crash handler's file and hand-off, and the scan helper's answer to a failed request. The default
 * uncaught-exception handler is saved per test instance and put back after each test, because the
 * crash test replaces it.
 */
package com.taltevel.helper;

import android.app.Application;

import com.lk.helper.ScanHelper;
import com.taltevel.helper.exception.CrashHandler;
import com.taltevel.helper.utils.Helper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Rules that the SDK's jobs rest on: settings lookup, crash reports, failed scan-server requests. */
@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {

    /**
     * Read when the test instance is built, before any test changes the default handler.
     */
    private final Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(before);
    }

    @Test
    public void settingsAreReadFromConfigAndMetaDataOrNull() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("http://127.0.0.1:18080/activation", Helper.getOKConfigContentByKey(app, "activate.url"));
        assertNull(Helper.getOKConfigContentByKey(app, "absent.key"));
        assertEquals("130", Helper.getMeteDataByKey(app, "GameBarID"));
        assertNull(Helper.getMeteDataByKey(app, "Absent"));
    }

    @Test
    public void crashIsWrittenThenHandedToThePreviousHandler() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final Throwable[] handedOn = new Throwable[1];
        // Installed first so that init records this lambda as the previous handler, which makes
        // the hand-off visible.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
        CrashHandler.getInstance().init(app, "130", "100101");
        IllegalStateException crash = new IllegalStateException("boom");
        // Calls whatever handler init installed, with a Throwable that must reach the lambda as
        // the same object.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        assertSame(crash, handedOn[0]);
        // One crash must leave exactly one file in files/crash.
        File[] logs = new File(app.getFilesDir(), "crash").listFiles();
        assertEquals(1, logs.length);
        String text = Files.readString(logs[0].toPath());
        assertTrue(text.contains("appId=130"));
        assertTrue(text.contains("version=100101"));
        assertTrue(text.contains("java.lang.IllegalStateException: boom"));
    }

    @Test
    public void aFailedScanServerRequestAnswersNull() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final String[] result = {"unset"};
        ScanHelper.LoginHttpPostMethod("http://127.0.0.1:1/scan", "{}", new ScanHelper.ScanLoginListener() {
            public void ScanLoginFinish(String answer) {
                result[0] = answer;
                done.countDown();
            }
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertNull(result[0]);
    }
}
