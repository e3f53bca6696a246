/*
 * Implements every helper call with the older View, ViewTreeObserver and Display methods, and is
 * the class ApiHelper falls back to for any SDK level it does not list.
 */
package com.sysabex.common.utils.api;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

public class ApiHelperFroyo implements IApiHelper {

    @Override
    @SuppressWarnings(value = {"deprecation"})
    public void setBackgroundDrawable(View view, Drawable drawable) {
        view.setBackgroundDrawable(drawable);
    }

    @Override
    public void removeOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        view.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
    }

    /**
     * Layout left edge relative to the parent, so any translation applied to the view is not
     * included; the same holds for getTop below.
     */
    @Override
    public float getViewX(View view) {
        return view.getLeft();
    }

    @Override
    public float getViewY(View view) {
        return view.getTop();
    }

    /**
     * Does nothing, so rotation requests through this helper leave the view unchanged.
     */
    @Override
    public void setRotation(View view, float degree) {
        return;
    }

    @Override
    public Point getScreenSize(Context context) {
        // Screen size is the default display's width and height in pixels, read through the window
        // service of the given context.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth();  // deprecated
        int height = display.getHeight();  // deprecated

        return new Point(width, height);
    }

    @Override
    public int getContextWordReadableMode() {
        return Context.MODE_WORLD_READABLE;
    }
}
