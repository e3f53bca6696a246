/*
 * Connects the host Android app to a service in a separately installed companion app and passes
 * the host's crashes, logs, screenshots and issue reports to it over Binder transactions.
 * initialize runs permission, debugger and emulator checks and creates the single instance. It
 * then fills the static app and library info and binds the service. If the companion is missing or
 * the bind fails, a full-screen overlay asks the user to install it and then ends the process.
 * UtServiceConnection holds the binder and turns each outgoing call into a transact with its own
 * code. The companion calls back through a broadcast receiver to request screenshots or issue
 * reports, or to send a time offset.
 */
package com.sysabex.sdk;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Process;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.sysabex.common.containers.ExtraDataMap;
import com.sysabex.common.models.ActivationMode;
import com.sysabex.common.models.AppInfo;
import com.sysabex.common.models.InitData;
import com.sysabex.common.models.LibraryInfo;
import com.sysabex.common.models.LockingMode;
import com.sysabex.common.transactions.TransactionConverter;
import com.sysabex.common.utils.TransactCode;
import com.sysabex.sdk.tools.Log;
import com.sysabex.sdk.tools.MetadataReader;
import com.sysabex.sdk.utility.ActivityTracker;
import com.sysabex.sdk.utility.CrashLogger;
import com.sysabex.sdk.utility.LockScreen;
import com.sysabex.sdk.utility.Logger;
import com.sysabex.sdk.utility.StringProvider;
import com.sysabex.sdk.utility.VideoRecorderThread;
import com.sysabex.sdk.utility.screenshot.DefaultScreenshotProvider;
import com.sysabex.sdk.utility.screenshot.IScreenshotListener;
import com.sysabex.sdk.utility.screenshot.IScreenshotProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One instance, created by initialize and held in mInstance, listens for crashes, finished
 * screenshots and new log text. Most public static entry points do nothing until that instance
 * exists.
 */
public class Sysabex implements CrashLogger.IListener, IScreenshotListener, Logger.OnLogUpdated {

    private static final String PLATFORM_TYPE = "2";
    private static final String SYSABEX_INSTALL = "https://beta.sysabex.com/m";
    private static final String SYSABEX_SERVICE = "com.sysabex.identity.services.SysabexService";
    private static final String SYSABEX_APP = "com.sysabex.identity";
    /**
     * Holds key:value pairs separated by '^'. parseLibInfo reads the api, build, type and version
     * values out of it, so any edit must keep that layout.
     */
    public static final String LIB_VERSION = "_SRETSETREBUKDSREVB^version:2.0.6^build:2.0.6^api:1.0^type:Beta^SRETSETREBUKDSREVE_";

    private static Sysabex mInstance;
    private static ActivationMode mActivationMode = ActivationMode.Widget;
    private static LockingMode mLockingMode = LockingMode.DisableSysabex;
    private static AppInfo mAppInfo;
    private static LibraryInfo mLibInfo;
    /**
     * Set once by start and never cleared here, so a second initialize call only resends the modes
     * instead of building a new instance.
     */
    private static boolean mIsStarted;
    /**
     * Absolute path of the external cache directory, or empty when that directory is unavailable.
     * The screenshot folder and the package info sent to the service both build on it.
     */
    private static String mAppDir = "";
    private static boolean mIsIgnore = false;
    /**
     * Last value the companion sent with the time_changed extra; it stays 0 until then.
     */
    private static long sTimeOffset = 0L;

    /**
     * Stops saveScreenshot from starting a second capture before onScreenshotSaved has reported
     * the first one.
     */
    private boolean mIsScreenshotInProgress = false;
    private Application mApp;
    private IBinder mBinder;
    private LockScreen mLockScreen;
    /**
     * Created when the class loads, so it is tied to the looper of the thread that first touches
     * the class. Screenshot results and the install action are posted to it.
     */
    private static Handler mHandler = new Handler();

    private IScreenshotProvider mScreenshotProvider = new DefaultScreenshotProvider();
    /**
     * Log text waiting for the service. sendLogs appends here and flushes the whole list once a
     * binder is present.
     */
    private List<String> mLogs = new ArrayList<String>();

    /**
     * Handles broadcasts whose action is the companion's package name. The extras are checked in
     * order, so an intent that carries both screen and issue only triggers a screenshot.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (SYSABEX_APP.equals(intent.getAction())) {
                if (intent.hasExtra("screen")) {
                    saveScreenshot();
                } else if (intent.hasExtra("time_changed")) {
                    sTimeOffset = intent.getLongExtra("time_changed", 0);
                } else if (intent.hasExtra("issue")) {
                    postIssue();
                }
            }
        }
    };

    /**
     * Optional hooks that can add extra fields before a crash or an issue is sent. Both stay null
     * unless they are set after initialize.
     */
    private IBeforeSendCrashListener mBeforeSendCrashListener;
    private IBeforeSendIssueListener mBeforeSendIssueListener;

    public interface IBeforeSendIssueListener {
        void addExtraIssueParameter(ExtraDataMap map);
    }

    public interface IBeforeSendCrashListener {
        void addExtraIssueParameter(ExtraDataMap map);
    }

    /**
     * Created together with the instance, so static methods can reach it before the service
     * connects. It holds no binder until then.
     */
    protected UtServiceConnection mConnection = new UtServiceConnection();

    /**
     * Only initialize creates the instance. It registers itself with the screenshot provider and
     * with both log sources, so their output reaches onScreenshotSaved and onNewLogsGot.
     */
    private Sysabex(final Application app){
        if(mScreenshotProvider != null) {
            mScreenshotProvider.setListener(this);
        }

        mApp = app;

        Logger.setOnLogUpdatedListener(this);
        ActivityTracker.setOnLogUpdatedListener(this);
    }

    /**
     * Has no effect before initialize has created the instance, because the listener is stored on
     * the instance.
     */
    public static void setBeforeSendIssueListener(IBeforeSendIssueListener listener) {
        if(mInstance != null) {
            mInstance.mBeforeSendIssueListener = listener;
        }
    }

    public static void setBeforeSendCrashListener(IBeforeSendCrashListener listener) {
        if(mInstance != null) {
            mInstance.mBeforeSendCrashListener = listener;
        }
    }

    public static String getAppDir() {
        return mAppDir;
    }

    public static synchronized Logger logger() {
        return Logger.getInstance();
    }

    /**
     * Replaces the default provider and points it at a UT-Screenshots folder under the app dir. A
     * null provider, or a call made before initialize, is ignored.
     */
    public static void setScreenshotProvider(final IScreenshotProvider provider){
        if(provider == null || mInstance == null) return;

        mInstance.mScreenshotProvider = provider;
        mInstance.mScreenshotProvider.setFolderPath(getAppDir() + "/UT-Screenshots/");
        mInstance.mScreenshotProvider.setListener(mInstance);
    }

    /*
     * Invoke to run framework
     */
    public static void initialize(final Application application) {
        // Uses the same default locking mode as the static field, and Widget activation through
        // the next overload.
        Sysabex.initialize(application, LockingMode.DisableSysabex);
    }

    public static void initialize(final Application app, final LockingMode lm){
        Sysabex.initialize(app, lm, ActivationMode.Widget);
    }

    /**
     * Returns quietly without any setup when a permission is missing, a debugger is attached or
     * the device looks like an emulator; after that no other call does anything. A repeat call
     * after a successful start only records the new modes and pushes them to the service. The
     * first call builds the instance, then the app info and library info, and binds last, so both
     * info objects are ready before onServiceConnected sends them.
     */
    public static void initialize(final Application app, final LockingMode lm, final ActivationMode am){
        Log.setEnable(false);
        Log.w("initialize", "");
        if(!checkAllPermissions(app) || Debug.isDebuggerConnected() || isEmulator()) {
            return;
        }

        Sysabex.mLockingMode = lm;
        Sysabex.mActivationMode = am;

        if(mIsStarted && mInstance != null) {
            mInstance.mConnection.init(lm, am);
            return;
        }

        mInstance = new Sysabex(app);
        mInstance.start();

        setupAppInfo(app);

        // A failure while parsing or binding is printed and swallowed. The instance then exists
        // but may stay unbound.
        try {
            mLibInfo = parseLibInfo();
            mInstance.onResuming();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Deprecated
    public static void showUtPage() {
        showMenu();
    }

    /**
     * Forwards the request to the service; nothing happens until the binder is connected.
     */
    public static void showMenu() {
        if(mInstance == null) return;
        if(mInstance.mConnection == null) return;
        mInstance.mConnection.openUtPage();
    }

    @Deprecated
    public static void hideUtPage() {
        hideMenu();
    }

    public static void hideMenu() {
        if(mInstance == null) return;
        if(mInstance.mConnection == null) return;

        mInstance.mConnection.hideUtPage();
    }

    /**
     * Returns early while unbound; UtServiceConnection.takeScreenshot checks the binder again.
     */
    public static void takeScreenshot() {
        if(mInstance == null) return;
        if(mInstance.mBinder == null) return;
        mInstance.mConnection.takeScreenshot();
    }

    /**
     *  Reports a crash built from the given message and the current call stack
     *  @param message - message of the reported Throwable
     */
    @SuppressWarnings("unused")
    public static void sendCrash(String message) {
        // Null or empty messages are ignored.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        try {
            Throwable throwable = new Throwable(message);
            StackTraceElement[] oldStackTrace = throwable.getStackTrace();
            List<StackTraceElement> newStackTrace = new ArrayList<StackTraceElement>();
            // Frames from this method are dropped so that the reported trace starts at the caller.
            // For example, a call made from an onClick method keeps onClick as the top frame.
            for (StackTraceElement element : oldStackTrace) {
                if (!element.toString().contains("com.sysabex.sdk.Sysabex.sendCrash")) {
                    newStackTrace.add(element);
                }
            }
            throwable.setStackTrace(newStackTrace.toArray(new StackTraceElement[newStackTrace.size()]));
            // The report goes through the crash logger with a null thread instead of a real dying
            // thread.
            CrashLogger.getInstance().uncaughtException(null, throwable);
        } catch (final Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Captures only while the host app's task is in front and no other capture is running;
     * onScreenshotSaved clears the flag afterwards. The file name ends with the current time in
     * milliseconds.
     */
    private void saveScreenshot() {
        if (isAppOnTop() && !mInstance.mIsScreenshotInProgress) {
            mInstance.mIsScreenshotInProgress = true;
            mInstance.mScreenshotProvider.takeScreenshot("screenshot" + System.currentTimeMillis(), 55);
        }
    }

    private VideoRecorderThread mVideoRecorder = null;

    /**
     * Toggles recording. The first call starts a VideoRecorderThread, and the next call interrupts
     * it and clears the field so a later call starts a fresh one. While it runs, onNewLogsGot also
     * asks it for a frame.
     */
    private void recordVideo() {
        Log.e("Sysabex.recordVideo", "xyz");
        try {
            if (mVideoRecorder == null) {
                Log.e("Sysabex.recordVideo", "start");
                mVideoRecorder = new VideoRecorderThread(mApp);
                mVideoRecorder.start();
            } else {
                Log.e("Sysabex.recordVideo", "stop");
                mVideoRecorder.interrupt();
                mVideoRecorder = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares the package of the front task's base activity, taken from getRunningTasks(1), with
     * the host's package. Returns false when app info is not set up or no task comes back.
     */
    private boolean isAppOnTop() {
        if (mApp == null || mAppInfo == null || TextUtils.isEmpty(mAppInfo.getPackageName())) return false;
        ActivityManager am = (ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0) == null) {
            return false;
        }
        ComponentName componentInfo = tasks.get(0).baseActivity;
        return componentInfo.getPackageName().equals(mAppInfo.getPackageName());
    }

    /**
     * Treats the device as an emulator when the product is google_sdk or sdk, or when the brand is
     * generic in any letter case.
     */
    private static boolean isEmulator() {
        try {
             return ("google_sdk".equals( Build.PRODUCT ) || "sdk".equals( Build.PRODUCT ) || Build.BRAND.equalsIgnoreCase("generic"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static long getTimeOffset() {
        return sTimeOffset;
    }

    /**
     * The provider may call this off the main thread. Posting to mHandler sends the path to the
     * service and clears the in-progress flag on the handler's thread, which lets the next
     * saveScreenshot run.
     */
    @Override
    public void onScreenshotSaved(final String path) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mConnection.screenSaved(path);
                mIsScreenshotInProgress = false;
            }
        });
    }

    /**
     * Builds the extra data only when a crash listener is set and sends null otherwise. The crash
     * is handed to the service before it is passed on to the previous handler.
     */
    @Override
    public void onCrash(Thread.UncaughtExceptionHandler eh, Thread thread, Throwable ex, String message) {
        ExtraDataMap extraDataMap = null;
        if(mInstance.mBeforeSendCrashListener != null) {
            extraDataMap = new ExtraDataMap();
            mInstance.mBeforeSendCrashListener.addExtraIssueParameter(extraDataMap);
        }

        mConnection.sendCrash(ex, message, extraDataMap);
        // Forwards only when both the previous handler and the thread are present, so a report
        // made without a thread does not reach that handler.
        if(eh != null && thread != null){
            eh.uncaughtException(thread, ex);
        }
    }

    /**
     * Receives text from both Logger and ActivityTracker. While a recording runs, each batch also
     * triggers a frame capture. The text is buffered even while the service is unbound.
     */
    @Override
    public void onNewLogsGot(String logs) {
        if(mVideoRecorder != null) {
            mVideoRecorder.takeScreenshot();
        }
        if(mConnection != null) {
            mConnection.sendLogs(logs);
        }
    }

    /**
     * Binds when the companion is installed, and shows the install overlay when it is missing or
     * bindService reports failure. The || stops early, so no bind is tried when the package is
     * absent.
     */
    public void onResuming() {
        if (!isSysabexInstalled() || !startUtService()) {
            installRequired();
        }
    }

    /**
     * The overlay's button posts its work to mHandler. That work removes the overlay, opens the
     * install page in a new task (needed when starting an activity from an Application context),
     * drops the service link and kills the host process.
     */
    private void installRequired() {
        showLockScreen(StringProvider.installLatestVersion(), StringProvider.install(), new Runnable() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            WindowManager windowManager = (WindowManager) mApp.getSystemService(Context.WINDOW_SERVICE);
                            windowManager.removeViewImmediate(mLockScreen);

                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(SYSABEX_INSTALL));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mApp.startActivity(intent);

                            closeUtService();
                            terminate();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Turns off the crash capture that start enabled.
     */
    @SuppressWarnings("unused")
    public static void disableCrashHandler() {
        CrashLogger.disableCrashLogging();
    }

    /**
     * Copies four values from LIB_VERSION into the shared LibraryInfo. A key that is not found
     * becomes an empty string.
     */
    private static LibraryInfo parseLibInfo() {
        String api = getLibKeyValue("api");
        String build = getLibKeyValue("build");
        String type = getLibKeyValue("type");
        String version = getLibKeyValue("version");

        LibraryInfo libInfo = LibraryInfo.getInstance();
        libInfo.setVersion(version);
        libInfo.setType(type);
        libInfo.setBuild(build);
        libInfo.setApi(api);

        return libInfo;
    }


    /**
     * Matches the key, a ':' and every character up to the next '^', then keeps the part after the
     * first ':'. For the key build it finds build:2.0.6 and returns 2.0.6. The pattern is
     * case-sensitive and unanchored, so it takes the first place where the key text appears.
     */
    private static String getLibKeyValue(String key) {
        try {
            Pattern p = Pattern.compile(key + ":[^\\^]+");
            Matcher m = p.matcher(LIB_VERSION);

            if (m.find()) {
                String result = m.group();
                return result.substring(result.indexOf(":") + 1);
            }
        } catch( Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Fills the shared AppInfo from the manifest project id and the package's version. The app id
     * is the Base64 form of PLATFORM_TYPE, the package, the version name and the version code,
     * joined with '_' and '__'. For package com.example.app, version 1.0 and code 3, the text to
     * encode is 2_com.example.app__1.0__3. Any failure leaves mAppInfo unset, and isAppOnTop then
     * returns false.
     */
    private static void setupAppInfo(final Application application) {
        String apiKey = "";
        String appId = "";
        try {
            apiKey = MetadataReader.readProjectId(application);
            // A null project id becomes an empty string.
            apiKey = apiKey != null ? apiKey : "";
            String packageName = application.getPackageName();
            String versionName = "";
            String versionCode = "";

            try {
                // If the package lookup fails, the version name and code stay empty strings.
                PackageInfo info = application.getPackageManager().getPackageInfo(packageName, 0);
                versionName = info.versionName;
                versionCode = String.valueOf(info.versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // Base64.DEFAULT ends its output with a newline and may add '=' padding; trimAppID
            // strips both from the end.
            String platform = Base64.encodeToString((PLATFORM_TYPE + "_" + packageName + "__" + versionName + "__" + versionCode).getBytes(), Base64.DEFAULT);
            appId = trimAppID(platform);

            AppInfo appInfo = AppInfo.getInstance();
            appInfo.setApiKey(apiKey);
            appInfo.setAppId(appId);
            appInfo.setPackageName(packageName);
            appInfo.setVersionCode(versionCode);
            appInfo.setVersionName(versionName);

            mAppInfo = appInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes trailing '=' and newline characters one at a time, so abc=\n becomes abc. Line
     * breaks inside the string are kept.
     */
    private static String trimAppID(String appID) {
        char lastChar = appID.charAt(appID.length() - 1);
        while (lastChar == '=' || lastChar == '\n') {
            appID = appID.substring(0, appID.length() - 1);
            lastChar = appID.charAt(appID.length() - 1);
        }
        return appID;
    }

    /**
     * Needs storage-write and overlay permission on every version, plus GET_TASKS below Lollipop;
     * from Lollipop on, the third condition holds without a check. Because && stops at the first
     * false, only the first missing permission gets a toast.
     */
    private static boolean checkAllPermissions(Context context) {
        return  checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, context) &&
                checkPermission(Manifest.permission.SYSTEM_ALERT_WINDOW, context) &&
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && checkPermission(Manifest.permission.GET_TASKS, context) ||
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
    }

    /**
     * Shows a centred toast naming the missing permission before returning false.
     */
    private static boolean checkPermission(String permission, Context context) {
        if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            Toast toast = Toast.makeText(context, StringProvider.addPermission() + permission, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return false;
        }

        return true;
    }

    /**
     * Runs once per process. It fills mAppDir, enables crash capture with this instance as the
     * listener and registers the lifecycle callbacks. mIsStarted is set before those last two
     * calls, so a failure in them does not lead to a second run.
     */
    private void start() {
        if (mIsStarted) {
            return;
        }
        mAppDir = "";
        try {
            File file = mApp.getExternalCacheDir();
            if (file != null) {
                mAppDir = file.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mIsStarted = true;
        CrashLogger.enableCrashLogging(this, false);
        // tracks the user's actions in each activity from now on
        mApp.registerActivityLifecycleCallbacks(UTActivityLifecycle.instance());
    }

    /**
     * Only NameNotFoundException counts as not installed.
     */
    private boolean isSysabexInstalled() {
        PackageManager pm = mApp.getPackageManager();
        boolean isInstalled;
        try {
            pm.getPackageInfo(SYSABEX_APP, PackageManager.GET_ACTIVITIES);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }

        return isInstalled;
    }

    /**
     * Finds the pid of the process whose name matches the host package, ignoring case, and kills
     * it. It relies on mAppInfo being set; without it the exception is printed and nothing is
     * killed.
     */
    private void terminate() {
        if (mApp != null) {
            try {
                ActivityManager am = (ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
                int pid = 0;
                for(int i=0;i<procInfos.size();i++) {
                    if(procInfos.get(i).processName.equalsIgnoreCase(mAppInfo.getPackageName())) {
                        pid = procInfos.get(i).pid;
                        break;

                    }
                }
                Process.killProcess(pid);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers the receiver first so that companion broadcasts can arrive as soon as the service
     * runs; a failure there is printed and binding goes on. The service is started with the
     * started extra and then bound with BIND_IMPORTANT. The result comes from bindService, so
     * false means the bind could not be set up.
     */
    private boolean startUtService() {
        try {
            registerReceiver();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = getServiceIntent();
        intent.putExtra("started", true);
        mApp.startService(intent);

        return mApp.bindService(intent, mConnection, Context.BIND_IMPORTANT);
    }

    /**
     * Unregistering throws when the receiver was never registered, and that is caught here. The
     * service is told to end only while a binder is held.
     */
    private void closeUtService() {
        try{mApp.unregisterReceiver(mReceiver);}catch(Exception e){e.printStackTrace();}
        if (mBinder != null) {
            mConnection.terminateConnection();
        }
    }

    /**
     * An explicit intent naming the service class inside the companion package.
     */
    private Intent getServiceIntent() {
        Intent service = new Intent();
        service.setComponent(new ComponentName(SYSABEX_APP, SYSABEX_SERVICE));

        return service;
    }

    /**
     * Adds a full-screen translucent LockScreen as an overlay window: TYPE_APPLICATION_OVERLAY
     * from Android O and TYPE_PHONE before it. Both need the overlay permission checked in
     * initialize. FLAG_NOT_TOUCH_MODAL lets touches outside the view reach windows behind it. The
     * view is kept in mLockScreen so the install action can remove it.
     */
    private void showLockScreen(String message, String title, Runnable action) {
        try {
            WindowManager windowManager = (WindowManager) mApp.getSystemService(Context.WINDOW_SERVICE);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT);

            mLockScreen = new LockScreen(mApp, message, title, action);
            // Pressing back on the overlay ends the service link and kills the host process.
            mLockScreen.setListener(new LockScreen.OnBackPressed() {
                @Override
                public void onBackPressed() {
                    closeUtService();
                    terminate();
                }
            });

            windowManager.addView(mLockScreen, params);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerReceiver() {
        if(mApp != null) {
            IntentFilter intentFilter = new IntentFilter(SYSABEX_APP);
            // The companion is another app, so from Android 13 the receiver says it is exported.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                mApp.registerReceiver(mReceiver, intentFilter, Context.RECEIVER_EXPORTED);
            else
                mApp.registerReceiver(mReceiver, intentFilter);
        }
    }

    /**
     * Runs when the companion sends the issue extra. Like onCrash, it builds extra data only when
     * a listener is set.
     */
    private void postIssue() {
        ExtraDataMap extraDataMap = null;

        if(mBeforeSendIssueListener != null) {
            extraDataMap = new ExtraDataMap();
            mBeforeSendIssueListener.addExtraIssueParameter(extraDataMap);
        }

        mConnection.postIssue(extraDataMap);
    }

    /**
     * Every outgoing method returns early while there is no binder, then sends a blocking transact
     * (flags 0) with its own TransactCode. The order of values written to each request must match
     * the order the service reads them.
     */
    private class UtServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mBinder = service;
            sendPackageInfo();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Losing the service closes the link and kills the host process.
            mBinder = null;
            closeUtService();
            terminate();
        }

        /**
         * Writes the current modes, app dir and both info objects as one JSON string, then the
         * integer 1248, in that order.
         */
        public void sendPackageInfo() {
            if (mBinder == null) {
                return;
            }
            try {
                com.sysabex.common.models.PackageInfo pi = new com.sysabex.common.models.PackageInfo();
                pi.setActivationMode(mActivationMode);
                pi.setLockingMode(mLockingMode);
                pi.setIsIgnored(mIsIgnore);
                pi.setAppDir(mAppDir);
                pi.setAppInfo(mAppInfo);
                pi.setLibInfo(mLibInfo);

                Parcel request = Parcel.obtain();
                request.writeString(TransactionConverter.toJson(pi));
                request.writeInt(1248);

                // The reply parcel is never read.
                mBinder.transact(TransactCode.PACKAGE_INFO_V2.getValue(), request, Parcel.obtain(), 0);
                request.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void screenSaved(String path) {
            if (mBinder == null) {
                return;
            }
            try {
                Parcel request = Parcel.obtain();
                request.writeString(path);
                mBinder.transact(TransactCode.SCREENSHOT_SAVED.getValue(), request, Parcel.obtain(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Writes the throwable with writeValue, then the message, then the extra data converted by
         * TransactionConverter. A null throwable sends nothing.
         */
        public void sendCrash(Throwable e, String message, ExtraDataMap extraDataMap) {
            if (mBinder == null) {
                return;
            }
            if (e == null) {
                return;
            }
            try {
                Parcel request = Parcel.obtain();
                request.writeValue(e);
                request.writeString(message);
                request.writeString(TransactionConverter.toJson(extraDataMap));

                mBinder.transact(TransactCode.CRASH_V2.getValue(), request, Parcel.obtain(), 0);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        private void terminateConnection() {
            if (mBinder == null) {
                return;
            }
            try {
                mBinder.transact(TransactCode.TERMINATE.getValue(), Parcel.obtain(), Parcel.obtain(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void takeScreenshot() {
            if (mBinder == null) {
                return;
            }
            try {
                mBinder.transact(TransactCode.TAKE_SCREENSHOT.getValue(), Parcel.obtain(), Parcel.obtain(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Buffers each non-null batch first, so logs made before the service connects are kept and
         * sent in order by the next call once it is bound. The buffer is cleared after the loop
         * even when a transact failed.
         */
        public void sendLogs(String logs) {
            if (mLogs == null) {
                mLogs = new ArrayList<String>();
            }

            if (logs != null) {
                mLogs.add(logs);
            }

            if (mBinder == null) {
                return;
            }

            for (String str : mLogs) {
                Parcel request = Parcel.obtain();
                request.writeString(str);
                try {
                    mBinder.transact(TransactCode.LOGS.getValue(), request, Parcel.obtain(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            mLogs.clear();
        }

        /**
         * Sends new locking and activation modes as JSON followed by 1248, the same layout as
         * sendPackageInfo. The call is dropped while unbound.
         */
        public void init(LockingMode lm, ActivationMode am) {
            if (mBinder == null) {
                return;
            }

            Parcel request = Parcel.obtain();
            InitData data = new InitData();
            data.setActivationMode(am);
            data.setLockingMode(lm);

            request.writeString(TransactionConverter.toJson(data));
            request.writeInt(1248);
            try {
                mBinder.transact(TransactCode.INIT_CHANGED_V2.getValue(), request, Parcel.obtain(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The request carries only the extra data JSON, which may come from a null map when no
         * listener is set.
         */
        public void postIssue(ExtraDataMap extraDataMap) {
            if (mBinder == null) {
                return;
            }

            Parcel request = Parcel.obtain();

            request.writeString(TransactionConverter.toJson(extraDataMap));
            try {
                mBinder.transact(TransactCode.ISSUE_V2.getValue(), request, Parcel.obtain(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Sends an empty request with the OPEN_UT_PAGE code and reads no reply.
         */
        private void openUtPage() {
            if (mBinder == null) {
                return;
            }
            try {
                mBinder.transact(TransactCode.OPEN_UT_PAGE.getValue(), Parcel.obtain(), Parcel.obtain(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void hideUtPage() {
            if (mBinder == null) {
                return;
            }
            try {
                mBinder.transact(TransactCode.HIDE_UT_PAGE.getValue(), Parcel.obtain(), Parcel.obtain(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Uses the same empty-request pattern as openUtPage, with the SHOW_UT_BUTTON code.
         */
        private void showUtButton() {
            if (mBinder == null) {
                return;
            }
            try {
                mBinder.transact(TransactCode.SHOW_UT_BUTTON.getValue(), Parcel.obtain(), Parcel.obtain(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Uses the same empty-request pattern, with the HIDE_UT_BUTTON code.
         */
        private void hideUtButton() {
            if (mBinder == null) {
                return;
            }
            try {
                mBinder.transact(TransactCode.HIDE_UT_BUTTON.getValue(), Parcel.obtain(), Parcel.obtain(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
