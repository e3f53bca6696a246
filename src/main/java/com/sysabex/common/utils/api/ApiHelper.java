/*
 * Gives one process-wide entry point to view, display and context calls whose Android API differs
 * between platform levels. A lazily built singleton picks one IApiHelper implementation from the
 * running SDK level when first requested. Every public method forwards unchanged to that choice,
 * so callers go through getInstance and never see which versioned class answers.
 */
package com.sysabex.common.utils.api;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

public class ApiHelper implements IApiHelper{

    /**
     * Chosen once in the constructor and never reassigned, so every call for the life of the
     * process reaches the same versioned implementation.
     */
    private IApiHelper _current;
    private static volatile ApiHelper _instance;

    public void setBackgroundDrawable(View view, Drawable drawable) {
        _current.setBackgroundDrawable(view, drawable);
    }

    public void removeOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        _current.removeOnGlobalLayoutListener(view, listener);
    }

    /**
     * Private so instances come only from getInstance; the helper choice happens here, at first
     * use.
     */
    private ApiHelper() {
        _current = getHelper();
    }

    public static ApiHelper getInstance() {
        // Double-checked locking; the volatile field publishes the built instance to every thread.
        if (_instance == null)
            synchronized (ApiHelper.class) {
                if (_instance == null)
                    _instance = new ApiHelper();
            }

        return _instance;
    }

    @Override
    public int getContextWordReadableMode() {
        return _current.getContextWordReadableMode();
    }

    @Override
    public float getViewX(View view) {
        return _current.getViewX(view);
    }

    @Override
    public float getViewY(View view) {
        return _current.getViewY(view);
    }

    @Override
    public void setRotation(View view, float degree) {
        _current.setRotation(view, degree);
    }

    @Override
    public Point getScreenSize(Context context) {
        return _current.getScreenSize(context);
    }

    /**
     * Matches the exact SDK_INT against the listed level constants, so only those levels get their
     * own class. For example, level 16 (JELLY_BEAN) returns ApiHelperJellyBean and level 19
     * (KITKAT) returns ApiHelperKitKat, while any unlisted level, such as 8 or 21, falls to the
     * default ApiHelperFroyo.
     */
    private IApiHelper getHelper(){
        int sdkVersion = Build.VERSION.SDK_INT;
        switch (sdkVersion){
            case Build.VERSION_CODES.ICE_CREAM_SANDWICH:
                return new ApiHelperIceCreamSandwich();
            case Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1:
                return new ApiHelperIceCreamSandwichM1();
            case Build.VERSION_CODES.KITKAT:
                return new ApiHelperKitKat();
            case Build.VERSION_CODES.HONEYCOMB:
                return new ApiHelperHoneycomb();
            case Build.VERSION_CODES.HONEYCOMB_MR1:
                return new ApiHelperHoneycombM1();
            case Build.VERSION_CODES.HONEYCOMB_MR2:
                return new ApiHelperHoneycombM2();
            case Build.VERSION_CODES.GINGERBREAD:
                return new ApiHelperGingerbread();
            case Build.VERSION_CODES.GINGERBREAD_MR1:
                return new ApiHelperGingerbreadMr1();
            case Build.VERSION_CODES.JELLY_BEAN:
                return new ApiHelperJellyBean();
            case Build.VERSION_CODES.JELLY_BEAN_MR1:
                return new ApiHelperJellyBeanM1();
            case Build.VERSION_CODES.JELLY_BEAN_MR2:
                return new ApiHelperJellyBeanM2();
            default:
                return new ApiHelperFroyo();
        }
    }
}
