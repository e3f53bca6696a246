/*
 * Extends the ApiHelperIceCreamSandwichM1 chain, overriding only background setting and global
 * layout listener removal with their newer View and ViewTreeObserver method names; all other calls
 * are inherited.
 */
package com.sysabex.common.utils.api;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewTreeObserver;

public class ApiHelperJellyBean extends ApiHelperIceCreamSandwichM1 {

    @Override
    @SuppressWarnings(value = {"deprecation"})
    public void setBackgroundDrawable(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    @Override
    public void removeOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

}
