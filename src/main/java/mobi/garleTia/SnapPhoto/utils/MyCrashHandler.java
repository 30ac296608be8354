/*
 * Installs one shared handler as the process-wide default for uncaught exceptions and keeps the
 * handler it replaced. Logging is thereby added in front of the existing crash behaviour rather
 * than replacing it.
 */
package mobi.garleTia.SnapPhoto.utils;

import android.content.Context;
import android.util.Log;

/**
 * Logs an uncaught exception, then hands it on to the handler that was the default before.
 */
public class MyCrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "MyCrashHandler";
    private static MyCrashHandler instance;
    /**
     * The default handler that was in place when register ran; when it is null, the exception is
     * only logged.
     */
    private Thread.UncaughtExceptionHandler previous;

    public static synchronized MyCrashHandler getInstance() {
        if (instance == null) {
            instance = new MyCrashHandler();
        }
        return instance;
    }

    public void register(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A second register call returns here, so previous never becomes this handler and
        // uncaughtException never calls itself.
        if (current == this) return;
        previous = current;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "Uncaught exception in thread " + thread.getName(), ex);
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
