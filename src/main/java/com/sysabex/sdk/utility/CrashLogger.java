package com.sysabex.sdk.utility;

/**
 * Reports crashes to its listener: the app's uncaught exceptions, as the default handler, and
 * those handed to it. The handler it replaced is handed on with each crash and restored when it is
 * disabled.
 */
public class CrashLogger implements Thread.UncaughtExceptionHandler {

    public interface IListener {
        void onCrash(Thread.UncaughtExceptionHandler eh, Thread thread, Throwable ex, String message);
    }

    private static CrashLogger sInstance;
    private IListener mListener;
    private boolean mLogToConsole;
    private Thread.UncaughtExceptionHandler mPreviousHandler;

    public static synchronized CrashLogger getInstance() {
        if (sInstance == null)
            sInstance = new CrashLogger();
        return sInstance;
    }

    /**
     * logToConsole: whether each crash is written to the device log too.
     */
    public static void enableCrashLogging(IListener listener, boolean logToConsole) {
        CrashLogger logger = getInstance();
        logger.mListener = listener;
        logger.mLogToConsole = logToConsole;
        // Skipped when this is already installed, so a second call cannot make it its own previous
        // handler and loop.
        if (Thread.getDefaultUncaughtExceptionHandler() != logger) {
            logger.mPreviousHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(logger);
        }
    }

    public static void disableCrashLogging() {
        CrashLogger logger = getInstance();
        // Restored only if this is still the default. If another handler replaced it since, that
        // one stays in place.
        if (Thread.getDefaultUncaughtExceptionHandler() == logger)
            Thread.setDefaultUncaughtExceptionHandler(logger.mPreviousHandler);
        logger.mListener = null;
    }

    /**
     * thread is null for a crash reported by the app, which then goes to no other handler.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        String message = android.util.Log.getStackTraceString(ex);
        if (mLogToConsole)
            android.util.Log.e("Sysabex", message);
        // With a listener, passing the crash on to the previous handler is left to the listener,
        // which gets mPreviousHandler for that.
        if (mListener != null) {
            mListener.onCrash(mPreviousHandler, thread, ex, message);
        } else if (mPreviousHandler != null && thread != null) {
            mPreviousHandler.uncaughtException(thread, ex);
        }
    }
}
