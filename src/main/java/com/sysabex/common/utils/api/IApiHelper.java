/*
 * Declares the view and context operations whose form differs across Android versions, such as
 * setting backgrounds, removing layout listeners, reading view position, rotating views and
 * getting the screen size.
 */
package com.sysabex.common.utils.api;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * View and context calls whose form changed between Android versions.
 */
public interface IApiHelper {

    void setBackgroundDrawable(View view, Drawable drawable);

    void removeOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener);

    int getContextWordReadableMode();

    float getViewX(View view);

    float getViewY(View view);

    void setRotation(View view, float degree);

    Point getScreenSize(Context context);
}
