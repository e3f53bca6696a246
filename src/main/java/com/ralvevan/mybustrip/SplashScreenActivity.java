/*
 * Shows the splash screen while it gets the location permission and downloads the configuration,
 * then opens MainActivity. onCreate asks for fine location, and the grant path runs
 * handleInitResource, which downloads when online and posts a three-second timeout. The download
 * callbacks and the timeout runnable share two flags, and whichever event finishes second calls
 * startMainActivity. The screen therefore stays up at least the timeout long and moves on only
 * with the configuration. A denial either asks again or, once the system stops showing the prompt,
 * shows a settings dialog that onRestart brings back.
 */
package com.ralvevan.mybustrip;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.ralvevan.mybustrip.core.ConfigurationManager;
import com.ralvevan.mybustrip.customviews.CustomProgressDialog;
import com.ralvevan.mybustrip.net.DownloadUtils;
import com.ralvevan.mybustrip.net.DownloadUtilsV1;
import com.ralvevan.mybustrip.service.DownloadServiceV1;
import com.ralvevan.mybustrip.utils.ConnectionChecker;
import com.ralvevan.mybustrip.utils.DialogUtils;
import com.ralvevan.mybustrip.utils.Log;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class SplashScreenActivity extends AppCompatActivity implements CustomProgressDialog.OnCancelClickListener {

    /**
     * Minimum splash time in milliseconds, measured from the moment handleInitResource posts the
     * timeout.
     */
    private static final int SPLASH_TIMEOUT = 3000;
    /**
     * Set by the timeout and read by onSuccess, and paired with isConfigurationDownloaded so the
     * later of the two events starts MainActivity. Example: if the download ends at 1 s and the
     * timeout at 3 s, the timeout starts it; if the download ends at 5 s, onSuccess starts it.
     */
    private boolean timeoutHasExpired = false;

    /**
     * Created in handleInitResource and null until then, which onRestart uses to tell whether
     * setup has already run.
     */
    private CompositeDisposable disposables;
    private boolean isConfigurationDownloaded = false;

    private CustomProgressDialog dialog;
    private AlertDialog navigateToSettingDialog;

    /**
     * Set on any denial. shouldShowRequestPermissionRationale is false both before the first
     * request and after a permanent denial, so this flag lets onRestart tell the two apart.
     */
    private boolean hasAlreadyRequestPermission = false;

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity is started. On denial it asks again while the system still offers the prompt,
     * and otherwise shows the settings dialog.
     */
    private ActivityResultLauncher<String> locationPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                        if (isGranted) {
                            handleInitResource();
                        } else {
                            hasAlreadyRequestPermission = true;
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                                requestLocationPermissions();
                            } else {
                                handleRationalDialog();
                            }
                        }
                    }
            );

    private Context mContext;
    private Intent intentServiceIntent;

    /** Holds the splash timeout, so onDestroy can drop it. */
    private final Handler timeoutHandler = new Handler();

    /**
     * Called on the grant paths; onRestart calls it only while it has not run, so one download and
     * one timeout are pending at a time.
     */
    private void handleInitResource() {
        ConfigurationManager.getInstance(mContext);

        // A fresh container for the download subscriptions, which onDestroy disposes.
        disposables = new CompositeDisposable();
        if (ConnectionChecker.isOnline(mContext)) {
            downloadConfiguration();
        } else {
            showConnectionErrorDialog();
        }

        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                timeoutHasExpired = true;
                if (isConfigurationDownloaded) {
                    // Start activity and finish this one
                    startMainActivity();
                }
            }
        }, SPLASH_TIMEOUT);
    }

    /**
     * Skips the system prompt when the permission is already held, so a repeat call from the
     * denial path launches the request only while the permission is still missing.
     */
    private void requestLocationPermissions() {
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // location already granted, call init resource
            handleInitResource();
        } else {
            locationPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    /**
     * Dismisses any dialog still showing before replacing it, so repeated calls from onRestart and
     * the launcher leave only one dialog on screen.
     */
    private void handleRationalDialog() {
        if (navigateToSettingDialog != null && navigateToSettingDialog.isShowing()) {
            navigateToSettingDialog.dismiss();
        }

        // Keeps the returned dialog so the next call can dismiss it.
        navigateToSettingDialog = DialogUtils.showRationaleWithInstance(mContext, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashscreen_layout);

        mContext = this;

        // Check location permission
        requestLocationPermissions();
    }

    /**
     * Runs when the user comes back, for example from the system settings. If the permission is
     * now held and setup never ran, setup starts; if it is still refused after a request and the
     * prompt will no longer appear, the settings dialog is shown again.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (disposables == null) handleInitResource();
        } else {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION) && hasAlreadyRequestPermission) {
                handleRationalDialog();
            }
        }
    }

    /**
     * Hands the bundle to super only on HONEYCOMB or earlier; on newer versions the framework
     * writes no view or fragment state into outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB)
            super.onSaveInstanceState(outState);
    }

    /**
     * Passes the activity through a WeakReference, together with the V1 callback, the shared
     * disposables and an empty map, to DownloadServiceV1.
     */
    private void downloadConfiguration() {
        HashMap<String, Object> map = new HashMap<>();
        new DownloadServiceV1().getConfiguration(new WeakReference<>(this), new SplashCallbackV1(), disposables, map);
    }

    /**
     * Callback for DownloadServiceV1. onStarted shows the progress dialog, onSuccess dismisses it
     * and joins the timeout to start MainActivity, and onError and onException dismiss it and show
     * the connection error.
     */
    class SplashCallbackV1 extends DownloadUtilsV1.CallbackV1 {

        @Override
        public void onSuccess(Bundle data) {
            Log.d("Callback", "onSuccess");
            if (dialog != null) {
                // dismissAllowingStateLoss avoids an exception when the result arrives after the
                // activity has saved its state.
                dialog.dismissAllowingStateLoss();
            }
            isConfigurationDownloaded = true;
            if (timeoutHasExpired) {
                // Start activity and finish this one
                startMainActivity();
            }
        }

        @Override
        public void onStarted(Intent startedService) {
            Log.d("Callback", "onStarted");
            dialog = new CustomProgressDialog(mContext, SplashScreenActivity.this);
            // Back and outside touches do not cancel the dialog; this activity is passed in as its
            // OnCancelClickListener, and its onCancelClick finishes the screen.
            dialog.setCancelable(false);
            dialog.show(getSupportFragmentManager(), "CustomProgressDialog");
        }

        @Override
        public void onError(int code, String resultData) {
            Log.d(getClass().getSimpleName() + " - Callback", "onError");
            dialog.dismissAllowingStateLoss();
            showConnectionErrorDialog();
        }

        @Override
        public void onException() {
            Log.d(getClass().getSimpleName() + " - Callback", "onException");
            dialog.dismissAllowingStateLoss();
            showConnectionErrorDialog();
        }
    }

    /**
     * Same handling as SplashCallbackV1 but for DownloadUtils, and onStarted also keeps the
     * started service intent in intentServiceIntent.
     */
    DownloadUtils.Callback callback = new DownloadUtils.Callback() {
        @Override
        public void onSuccess(Bundle data) {
            Log.d("Callback", "onSuccess");
            if (dialog != null) {
                dialog.dismissAllowingStateLoss();
            }
            isConfigurationDownloaded = true;
            if (timeoutHasExpired) {
                // Start activity and finish this one
                startMainActivity();
            }
        }

        @Override
        public void onStarted(Intent startedService) {
            intentServiceIntent = startedService;
            Log.d("Callback", "onStarted");
            dialog = new CustomProgressDialog(mContext, SplashScreenActivity.this);
            dialog.setCancelable(false);
            dialog.show(getSupportFragmentManager(), "CustomProgressDialog");
        }

        @Override
        public void onError(int code, String resultData) {
            Log.d(getClass().getSimpleName() + " - Callback", "onError");
            dialog.dismissAllowingStateLoss();
            showConnectionErrorDialog();
        }

        @Override
        public void onException() {
            Log.d(getClass().getSimpleName() + " - Callback", "onException");
            dialog.dismissAllowingStateLoss();
            showConnectionErrorDialog();
        }
    };

    /**
     * Finishing here leaves onDestroy to clear the timeout and dispose the download.
     */
    @Override
    public void onCancelClick() {
        finish();
    }

    /**
     * Only the positive button has a listener, and it finishes the activity.
     */
    public void showConnectionErrorDialog() {
        DialogUtils.showAlertDialog(
                mContext,
                mContext.getString(R.string.connection_error_title),
                mContext.getString(R.string.connection_error_message),
                mContext.getString(R.string.ok),
                null,
                (dialog, which) -> finish(),
                null,
                false);
    }

    /**
     * Finishing after the start takes the splash off the back stack, so pressing back in
     * MainActivity does not return here.
     */
    private void startMainActivity() {
        Intent intentService = new Intent(this, MainActivity.class);
        startActivity(intentService);
        finish();
    }

    /**
     * Disposing stops pending download subscriptions from calling back after the activity is gone,
     * and the timeout no longer starts MainActivity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every callback posted to this handler, which here is the splash
        // timeout.
        timeoutHandler.removeCallbacksAndMessages(null);
        if (disposables != null) {
            disposables.dispose();
        }
    }
}
