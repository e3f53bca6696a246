/*
 * Hooks into activity lifecycle callbacks to record screen activations and to install a UTCallBack
 * around each resumed activity's window callback. Resume wraps the window callback, saves the
 * original per activity, registers a configuration-change receiver and reports an "activate"
 * action. Pause unregisters that receiver, and stop puts the saved callback back. Whenever the
 * configuration changes, for example on rotation, the receiver reports the most recently resumed
 * activity again.
 */
package com.sysabex.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;

import com.sysabex.common.utils.DeviceState;
import com.sysabex.sdk.actions.ActivityActionReader;

import java.util.HashMap;
import java.util.Map;

class UTActivityLifecycle implements Application.ActivityLifecycleCallbacks {

    private static final String LIBRARY_PACKAGE_NAME = "com.sysabex";

    private static UTActivityLifecycle sInstance = null;

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards.
     */
    public static UTActivityLifecycle instance() {
        if (sInstance == null) {
            sInstance = new UTActivityLifecycle();
        }

        return sInstance;
    }

    /**
     * Original window callbacks keyed by activity, so each live instance keeps its own.
     */
    private Map<Activity, Window.Callback> callbacks = new HashMap<Activity, Window.Callback>();
    /**
     * Last original callback saved in onActivityResumed; restoration in onActivityStopped reads
     * the per-activity map instead.
     */
    private Window.Callback oldActivityCallBack;
    /**
     * Activity the configuration receiver reports on; set on each resume and not cleared on pause.
     */
    private Activity mCurrentActivity;

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Activities whose local class name contains the library package are left unwrapped, and
        // a window resumed without a stop keeps the wrapper it has.
        if (!activity.getLocalClassName().contains(LIBRARY_PACKAGE_NAME)
                && !(activity.getWindow().getCallback() instanceof UTCallBack)) {
            oldActivityCallBack = activity.getWindow().getCallback();
            callbacks.put(activity, oldActivityCallBack);
            activity.getWindow().setCallback(new UTCallBack(activity, oldActivityCallBack));
        }

        mCurrentActivity = activity;

        IntentFilter ort_intent = new IntentFilter();
        ort_intent.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        // Pairs with the unregister in onActivityPaused; unregistering a receiver that is not
        // registered throws IllegalArgumentException, so the two calls must stay balanced.
        activity.registerReceiver(mBroadcastReceiver, ort_intent);

        trackActivity(activity);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
                trackActivity(mCurrentActivity);
            }
        }
    };

    @Override
    public void onActivityPaused(Activity activity) {
        activity.unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (!activity.getLocalClassName().contains(LIBRARY_PACKAGE_NAME)) {
            // Restores the original callback only if one was saved for this activity; the entry
            // is removed so a later resume saves a fresh one.
            Window.Callback callback = callbacks.remove(activity);
            if (callback != null) {
                activity.getWindow().setCallback(callback);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * Exceptions from building or sending the "activate" action are printed and not rethrown, so a
     * tracking failure does not escape the lifecycle callback.
     */
    private void trackActivity(Activity activity) {
        try {
            ActivityActionReader reader = new ActivityActionReader(DeviceState.getOrientation(activity));
            reader.setParent(activity);
            reader.performAction("activate");

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
