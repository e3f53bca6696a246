/*
 * Wraps an activity's original window callback, passing each window event through to it while
 * recording user input as actions. Touch events feed a GestureDetector that reports the first long
 * press or scroll of a gesture, then go to the original callback. On ACTION_DOWN, a hit test over
 * the decor view's touchables reports either a plain tap at the point or a touch on the matched
 * view. Presses of the volume, back and menu keys are reported as activity actions.
 */
package com.sysabex.sdk;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import com.sysabex.common.utils.DeviceState;
import com.sysabex.sdk.actions.ActivityActionReader;
import com.sysabex.sdk.actions.ScrollActionReader;
import com.sysabex.sdk.actions.TapActionReader;
import com.sysabex.sdk.actions.UTViewFactory;
import com.sysabex.sdk.actions.ViewActionReader;

import java.util.ArrayList;

class UTCallBack implements Window.Callback {

    private static final String TAG = "SYSABEX";

    private Activity mActivity;
    /**
     * Original callback that receives the events; its return values are what this wrapper returns.
     */
    private Window.Callback mOldCallback;
    /**
     * True until a long press or scroll is reported; dispatchTouchEvent sets it back on ACTION_UP,
     * so at most one of them is reported before the next ACTION_UP.
     */
    private boolean mCanSendActivityLog = true;
    /**
     * Decor view captured at construction; processMotionEvent searches its touchables for hit
     * testing.
     */
    private View mDecoreView;
    private GestureDetector mGestureDetector;

    /**
     * Also registered as the double-tap listener; the double-tap methods are not overridden, so
     * they keep the default behavior of doing nothing and returning false.
     */
    GestureDetector.SimpleOnGestureListener mSimpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public void onLongPress(MotionEvent e) {
            if (mCanSendActivityLog) {
                mCanSendActivityLog = false;
                TapActionReader reader = new TapActionReader(DeviceState.getOrientation(mActivity), new Point((int) e.getX(), (int) e.getY()));
                reader.setParent(mActivity);
                reader.performAction("long_tap");
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (mCanSendActivityLog) {
                mCanSendActivityLog = false;
                // The scroll is reported from the gesture's starting point e1 with the distances
                // of this first scroll step, since the flag suppresses later steps until
                // ACTION_UP.
                ScrollActionReader actionReader = new ScrollActionReader(new Point((int) e1.getX(), (int) e1.getY()), DeviceState.getOrientation(mActivity), distanceX, distanceY);
                actionReader.setParent(mActivity);
                actionReader.performAction();
            }

            // dispatchTouchEvent discards the detector's result, so this value does not affect
            // event delivery.
            return false;
        }
    };

    public UTCallBack(Activity activity, Window.Callback oldCallback) {
        mOldCallback = oldCallback;
        mActivity = activity;
        mDecoreView = mActivity.getWindow().getDecorView();

        mGestureDetector = new GestureDetector(mActivity, mSimpleOnGestureListener);
        mGestureDetector.setOnDoubleTapListener(mSimpleOnGestureListener);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // Only ACTION_DOWN is tracked, so a press is not recorded again on release; auto-repeat
        // from a held key produces further ACTION_DOWN events, each tracked.
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            Log.i(TAG, "Key pressed with code - " + keyEvent.getKeyCode());

            trackBackActivity(mActivity, keyEvent.getKeyCode());
        }
        // The key event is forwarded whether or not it matched a tracked key.
        return mOldCallback.dispatchKeyEvent(keyEvent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // The detector sees each touch event first, and its result is ignored, so gesture tracking
        // does not change what the original callback receives.
        mGestureDetector.onTouchEvent(motionEvent);

        final boolean result = mOldCallback.dispatchTouchEvent(motionEvent);

        processEvent(motionEvent);

        // Reset last, after the detector and the hit test have seen the up event, so the next
        // gesture can report a long press or scroll again; an ACTION_CANCEL does not reset the
        // flag.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            mCanSendActivityLog = true;
        }

        return result;
    }

    /**
     * Trackball, generic motion, accessibility populate and key shortcut events go to the original
     * callback unrecorded.
     */
    @Override
    public boolean dispatchTrackballEvent(MotionEvent motionEvent) {
        return mOldCallback.dispatchTrackballEvent(motionEvent);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent motionEvent) {
        return mOldCallback.dispatchGenericMotionEvent(motionEvent);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
        return mOldCallback.dispatchPopulateAccessibilityEvent(accessibilityEvent);
    }

    /**
     * Panel, menu, window state, search and action mode calls from here on are forwarded unchanged
     * and return the original callback's result.
     */
    @Override
    public View onCreatePanelView(int i) {
        return mOldCallback.onCreatePanelView(i);
    }

    @Override
    public boolean onCreatePanelMenu(int i, Menu menu) {
        return mOldCallback.onCreatePanelMenu(i, menu);
    }

    @Override
    public boolean onPreparePanel(int i, View view, Menu menu) {
        return mOldCallback.onPreparePanel(i, view, menu);
    }

    @Override
    public boolean onMenuOpened(int i, Menu menu) {
        return mOldCallback.onMenuOpened(i, menu);
    }

    @Override
    public boolean onMenuItemSelected(int i, MenuItem menuItem) {
        return mOldCallback.onMenuItemSelected(i, menuItem);
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams layoutParams) {
        mOldCallback.onWindowAttributesChanged(layoutParams);
    }

    @Override
    public void onContentChanged() {
        mOldCallback.onContentChanged();
    }

    @Override
    public void onWindowFocusChanged(boolean b) {
        mOldCallback.onWindowFocusChanged(b);

        Log.i(TAG, mActivity.getLocalClassName() + (b ? " gain a focus" : " lost a focus"));
    }

    @Override
    public void onAttachedToWindow() {
        mOldCallback.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        mOldCallback.onDetachedFromWindow();
    }

    @Override
    public void onPanelClosed(int i, Menu menu) {
        mOldCallback.onPanelClosed(i, menu);
    }

    @Override
    public boolean onSearchRequested() {
        return mOldCallback.onSearchRequested();
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent keyEvent) {
        return mOldCallback.dispatchKeyShortcutEvent(keyEvent);
    }

    @Override
    public boolean onSearchRequested(SearchEvent searchEvent) {
        return mOldCallback.onSearchRequested(searchEvent);
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        return mOldCallback.onWindowStartingActionMode(callback);
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
        return mOldCallback.onWindowStartingActionMode(callback, type);
    }

    @Override
    public void onActionModeStarted(ActionMode actionMode) {
        mOldCallback.onActionModeStarted(actionMode);
    }

    @Override
    public void onActionModeFinished(ActionMode actionMode) {
        mOldCallback.onActionModeFinished(actionMode);
    }

    private void processEvent(InputEvent motionEvent) {
        if (motionEvent instanceof MotionEvent) {
            processMotionEvent((MotionEvent) motionEvent);
        }
    }

    /**
     * Maps volume down, volume up, back and menu to action names, so KEYCODE_BACK gives "back";
     * any other key returns before a reader is built. Reader failures are printed and not
     * rethrown.
     */
    private void trackBackActivity(Activity activity, int code) {
        String actionType = null;
        switch (code) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                actionType = "volume_down";
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                actionType = "volume_up";
                break;
            case KeyEvent.KEYCODE_BACK:
                actionType = "back";
                break;
            case KeyEvent.KEYCODE_MENU:
                actionType = "menu";
                break;
            default:
                return;
        }

        try {
            ActivityActionReader reader = new ActivityActionReader(DeviceState.getOrientation(activity));
            reader.setParent(activity);
            reader.performAction(actionType);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void processMotionEvent(MotionEvent motionEvent) {
        final int action = motionEvent.getAction();
        // Only the first touch-down of a gesture is hit-tested; move, up and secondary-pointer
        // events do not equal ACTION_DOWN and are skipped.
        if (action == MotionEvent.ACTION_DOWN) {
            // Touchables are checked in the order getTouchables returns them, and the first one
            // whose global visible rectangle contains the point wins, so overlapping views resolve
            // to the earlier one in that list.
            final ArrayList<View> touchables = mDecoreView.getTouchables();
            final int positionX = (int) motionEvent.getX();
            final int positionY = (int) motionEvent.getY();
            final Rect viewGlobalRect = new Rect();

            View touchedView = null;
            for (View view : touchables) {
                // Views whose touch filter rejects the event, such as one that filters touches
                // while its window is obscured, are skipped.
                if (view.onFilterTouchEventForSecurity(motionEvent)) {
                    view.getGlobalVisibleRect(viewGlobalRect);

                    if (viewGlobalRect.contains(positionX, positionY)) {
                        touchedView = view;
                        break;
                    }
                }
            }

            // With no touchable under the point, the event is reported as a plain "tap" at that
            // position.
            if (touchedView == null) {
                TapActionReader reader = new TapActionReader(DeviceState.getOrientation(mActivity), new Point(positionX, positionY));
                reader.setParent(mActivity);
                reader.performAction("tap");
            } else {
                try {
                    // index of the touched view among touchables of the same class
                    int touchedItemNumber = 0;
                    // Example: with touchables [Button A, TextView, Button B], a touch on Button B
                    // gives 1, because only Button A comes before it with the same simple class
                    // name; classes from different packages that share a simple name are counted
                    // together.
                    for (View touchable : touchables) {
                        if (touchable.equals(touchedView)) {
                            break;
                        }

                        String touchableClass = touchable.getClass().getSimpleName();
                        String touchedClass = touchedView.getClass().getSimpleName();
                        if (touchableClass.equals(touchedClass)) {
                            touchedItemNumber += 1;
                        }
                    }


                    // When the factory returns null, nothing is reported for this touch.
                    ViewActionReader viewActionReader = UTViewFactory.getViewReader(touchedView);

                    if (viewActionReader != null) {
                        viewActionReader.setParent(mActivity);
                        viewActionReader.setItemNumber(touchedItemNumber);
                        viewActionReader.performAction("touch");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
