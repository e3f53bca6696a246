package com.ralvevan.mybustrip;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric as a user starts it (README: mvn -B test -Dtest=Start): the
 * bus-data stand-in, the splash screen, then MainActivity; prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        MainActivity main = TestApp.start();
        System.out.println("MainActivity shows " + main.currentFragment + ":");
        print(main.getWindow().getDecorView());
    }

    /**
     * Walks the view tree depth-first. A view that is not VISIBLE is skipped with all of its
     * children, so hidden screens print nothing.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        // Only non-empty texts are printed. Buttons are TextViews, so their labels print too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
        }
    }
}
