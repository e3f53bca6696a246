/*
 * Stateless helpers for the bus app's screens: a distance written in metric or imperial units, a
 * toast, web service times parsed into Date, repeated strings flagged, dp turned into pixels and
 * the widest row of a list adapter measured. Nothing is cached between calls, so they can be made
 * in any order.
 */
package com.ralvevan.mybustrip.utils;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.ralvevan.mybustrip.core.Constants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Utils {

    /**
     * Meters are multiplied by this before choosing between the foot form and the mile form.
     */
    private static final float FEET_IN_METER = 3.28084f;
    private static final float FEET_IN_MILE = 5280f;

    /**
     * Distance in meters as text: unit 0 gives "250m" or "1.2km", unit 1 (imperial) gives "820ft"
     * or "1.4mi".
     */
    public static String convertDistanceToStringWithUnit(float meters, int unit) {
        if (unit == 1) {
            float feet = meters * FEET_IN_METER;
            // Example: 250 m is 820.2 ft, under 1000, so 820 is printed with the foot unit; 500 m
            // is 1640.4 ft, and 1640.4 / 5280 = 0.31 is printed as 0.3 with the mile unit.
            if (feet < 1000)
                return Math.round(feet) + Constants.FOOT_UNIT;
            return String.format(Locale.US, "%.1f", feet / FEET_IN_MILE) + Constants.MILE_UNIT;
        }
        // Any unit other than 1 takes this metric branch. Below 1000 m the meters are rounded to a
        // whole number; 1234 m becomes 1.234 km, printed as 1.2 with the kilometer unit.
        if (meters < 1000)
            return Math.round(meters) + Constants.METER_UNIT;
        return String.format(Locale.US, "%.1f", meters / 1000) + Constants.KILOMETER_UNIT;
    }

    public static void showToast(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    /**
     * Reads a web service time such as "2025-05-20T14:30:00"; returns null for anything else,
     * including null and "anyType{}".
     */
    public static Date getDateFromString(String date) {
        if (date == null)
            return null;
        try {
            // A new formatter is made on each call, so no SimpleDateFormat, which is not
            // thread-safe, is shared between callers. Locale.US keeps the digits independent of
            // the device locale.
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Index i is true when values[i] occurs more than once in values; null gives null.
     */
    public static boolean[] getDuplicateIndexes(String[] values) {
        if (values == null)
            return null;
        // The first pass counts each value. HashMap accepts a null key, so null entries are
        // counted like any other. Example: {"A", "B", "A"} counts A=2 and B=1, which gives {true,
        // false, true}.
        Map<String, Integer> counts = new HashMap<>();
        for (String value : values) {
            Integer count = counts.get(value);
            counts.put(value, count == null ? 1 : count + 1);
        }
        boolean[] duplicates = new boolean[values.length];
        for (int i = 0; i < values.length; i++) {
            duplicates[i] = counts.get(values[i]) > 1;
        }
        return duplicates;
    }

    public static int dpToPx(int dp) {
        // Uses the system display density, so no Context is needed. At a density of 2.0, 8 dp
        // gives 16 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Width of the widest row of the adapter.
     */
    public static int measureContentWidth(ListAdapter adapter, Context context) {
        // The throwaway parent lets each row inflate with layout params, and the UNSPECIFIED specs
        // let each row take its natural width. No convertView is passed to getView, and an empty
        // adapter gives 0.
        FrameLayout parent = new FrameLayout(context);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int maxWidth = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, parent);
            row.measure(widthSpec, heightSpec);
            maxWidth = Math.max(maxWidth, row.getMeasuredWidth());
        }
        return maxWidth;
    }
}
