package com.sysabex.sdk.utility;

import android.content.Context;

import com.sysabex.sdk.Sysabex;

/**
 * Records the session as screenshots: it runs until interrupted and takes one each time it is
 * asked.
 */
public class VideoRecorderThread extends Thread {

    public VideoRecorderThread(Context context) {
        super("VideoRecorder");
    }

    @Override
    public void run() {
        try {
            // An interrupt during sleep ends the loop through the catch.
            while (!isInterrupted())
                Thread.sleep(1000);
        } catch (InterruptedException e) {
            // recording stopped
        }
    }

    public void takeScreenshot() {
        // Does nothing before start or after the thread has ended.
        if (isAlive())
            Sysabex.takeScreenshot();
    }
}
