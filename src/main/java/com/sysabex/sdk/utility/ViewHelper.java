package com.sysabex.sdk.utility;

import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the app's windows and the views in them.
 */
public class ViewHelper {

    /**
     * The root views of the process's windows, oldest first (read from WindowManagerGlobal, which
     * has no public API); empty when they can't be read.
     */
    @SuppressWarnings("unchecked")
    public List<View> getWindowDecorViews() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Method getInstance = global.getMethod("getInstance");
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            // Copied so the caller's list does not change as windows open and close.
            return new ArrayList<>((List<View>) views.get(getInstance.invoke(null)));
        } catch (Exception e) {
            // Any failure of the reflection, such as a missing class, field or access, gives the
            // empty list.
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * The newest shown window that has the focus, else the newest shown one; null when none is.
     */
    public View getRecentDecorView(List<View> views) {
        View recent = null;
        for (View view : views) {
            // Later views win. A focused view replaces any other; an unfocused one replaces only
            // an unfocused one. With A focused and B not, the result is A.
            if (view.isShown() && (view.hasWindowFocus() || recent == null || !recent.hasWindowFocus()))
                recent = view;
        }
        return recent;
    }

    /**
     * The views of the given class under parent, the parent included; onlyVisible keeps the shown
     * ones only.
     */
    public <T extends View> ArrayList<T> getCurrentViews(Class<T> type, View parent, boolean onlyVisible) {
        ArrayList<T> found = new ArrayList<>();
        collect(type, parent, onlyVisible, found);
        return found;
    }

    private <T extends View> void collect(Class<T> type, View view, boolean onlyVisible, ArrayList<T> found) {
        // When onlyVisible is set, a hidden view's children are skipped too.
        if (view == null || (onlyVisible && !view.isShown()))
            return;
        if (type.isInstance(view))
            found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(type, ((ViewGroup) view).getChildAt(i), onlyVisible, found);
        }
    }
}
