package com.sysabex.sdk.utility;

import com.sysabex.sdk.utility.screenshot.DefaultScreenshotProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The frames of GL surfaces kept for the next screenshot, which draws them under the views.
 */
public class GLRenderWrapper {

    private static final List<DefaultScreenshotProvider.Snapshot> sSnapshots = new ArrayList<>();

    /** Drops the frames of the screenshot before. */
    public static synchronized void initSnapshots() {
        // Frames are destroyed, not only removed, before the next screenshot.
        for (DefaultScreenshotProvider.Snapshot snapshot : sSnapshots)
            snapshot.destroy();
        sSnapshots.clear();
    }

    public static synchronized boolean hasSnapshots() {
        return !sSnapshots.isEmpty();
    }

    public static synchronized Iterable<DefaultScreenshotProvider.Snapshot> getSnapshots() {
        // Returns a copy, so callers can iterate while initSnapshots clears the list on another
        // thread.
        return new ArrayList<>(sSnapshots);
    }
}
