package com.sysabex.sdk.utility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user actions that the action readers record, handed on as log lines.
 */
public class ActivityTracker {

    private static ActivityTracker sInstance;
    /**
     * Separate from Logger's listener, so actions and log lines may go to different ones.
     */
    private static Logger.OnLogUpdated sListener;

    public static synchronized ActivityTracker getInstance() {
        if (sInstance == null)
            sInstance = new ActivityTracker();
        return sInstance;
    }

    public static void setOnLogUpdatedListener(Logger.OnLogUpdated listener) {
        sListener = listener;
    }

    /** action: one action as the readers write it (a JSON object). */
    public void track(String action) {
        try {
            Logger.handOn(new JSONObject(action), sListener);
        } catch (JSONException e) {
            // Text that is not a JSON object is printed and dropped, and nothing is handed on.
            e.printStackTrace();
        }
    }
}
