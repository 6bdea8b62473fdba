/*
 * Installs itself as the process-wide default uncaught-exception handler. On each crash it writes
 * a file under files/crash, named by the crash time in milliseconds, holding the app id, version,
 * readable time, thread name and stack trace. It then passes the same crash to the handler that
 * was installed before init. init must run before any crash, because uncaughtException reads the
 * Context stored there.
 */
package com.taltevel.helper.exception;

import android.content.Context;

import com.taltevel.helper.utils.Logger;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Default uncaught exception handler: writes each crash, with the app id, version, time and stack
 * trace, to a file under the app's files dir, then hands it to the handler that was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * There is one shared instance, so calling init again updates the same fields instead of
     * chaining a second handler.
     */
    private static final CrashHandler INSTANCE = new CrashHandler();

    private Context mContext;
    private String mAppId;
    private String mVersion;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, String version) {
        mContext = context;
        mAppId = appId;
        mVersion = version;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Skipping itself stops a second init from recording this object as the previous handler,
        // which would make uncaughtException call itself without end.
        if (current != this) {
            mDefaultHandler = current;
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // A failure while writing the file is only logged, so the crash still reaches the previous
        // handler below.
        try {
            File dir = new File(mContext.getFilesDir(), "crash");
            dir.mkdirs();
            long now = System.currentTimeMillis();
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(now));
            PrintWriter out = new PrintWriter(new FileWriter(new File(dir, "crash-" + now + ".log")));
            try {
                out.println("appId=" + mAppId);
                out.println("version=" + mVersion);
                out.println("time=" + time);
                out.println("thread=" + thread.getName());
                ex.printStackTrace(out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            Logger.e("crash log not written: " + e);
        }
        // When there was no earlier handler, the crash stops here after being written.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
