package com.sysabex.sdk.utility;

import com.sysabex.sdk.Sysabex;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host app's log for the companion: each line is handed on with its time, on the companion's
 * clock.
 */
public class Logger {

    public interface OnLogUpdated {
        void onNewLogsGot(String logs);
    }

    private static Logger sInstance;
    private static OnLogUpdated sListener;

    public static synchronized Logger getInstance() {
        if (sInstance == null)
            sInstance = new Logger();
        return sInstance;
    }

    public static void setOnLogUpdatedListener(OnLogUpdated listener) {
        sListener = listener;
    }

    public void log(String message) {
        try {
            handOn(new JSONObject().put("message", message), sListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Adds the time to the line and hands it to the listener. */
    static void handOn(JSONObject line, OnLogUpdated listener) throws JSONException {
        // The device time plus Sysabex's offset, so lines are timed on the companion's clock. For
        // example, local 5000 with offset 200 gives 5200.
        line.put("time", System.currentTimeMillis() + Sysabex.getTimeOffset());
        // The time is added even with no listener, and the line is then dropped.
        if (listener != null)
            listener.onNewLogsGot(line.toString());
    }
}
