/*
 * A blocking full-screen view built in code, with a white background, a centred black message and
 * one button whose click runs the caller's action. Back is handed to an optional listener.
 */
package com.sysabex.sdk.utility;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A full-screen overlay with a message and one button, which runs the given action; Back goes to
 * the listener.
 */
public class LockScreen extends LinearLayout {

    public interface OnBackPressed {
        void onBackPressed();
    }

    private OnBackPressed mListener;

    public LockScreen(Context context, String message, String title, final Runnable action) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.WHITE);
        // Lets the view hold focus while in touch mode, so key events such as Back reach
        // dispatchKeyEvent.
        setFocusableInTouchMode(true);
        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(Color.BLACK);
        text.setGravity(Gravity.CENTER);
        addView(text);
        Button button = new Button(context);
        button.setText(title);
        // The action runs on every click, not only the first.
        button.setOnClickListener(v -> action.run());
        addView(button);
    }

    public void setListener(OnBackPressed listener) {
        mListener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the release of Back is handled, so the listener runs once per press and the event
        // is consumed. Without a listener, Back goes on to normal dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && mListener != null) {
            mListener.onBackPressed();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
