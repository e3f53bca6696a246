package com.ralvevan.mybustrip.customviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.ralvevan.mybustrip.R;

public class CustomProgressDialog extends DialogFragment {
    private CharSequence message;
    private Button cancelButton;
    private OnCancelClickListener cancelClickListener;

    public interface OnCancelClickListener {
        void onCancelClick();
    }

    /**
     * Used by the system to restore a showing dialog, for example after a rotation. Such a dialog
     * has no listener, so its cancel button only dismisses it.
     */
    public CustomProgressDialog() {
    }

    /**
     * The message is read from resources once, when the dialog is built.
     */
    public CustomProgressDialog(Context context, OnCancelClickListener cancelClickListener) {
        this.message = context.getResources().getString(R.string.loading);
        this.cancelClickListener = cancelClickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.custom_progress_dialog, container, false);
        // A transparent window background lets the inflated layout's own shape show instead of the
        // default dialog frame.
        if (getDialog() != null) getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView messageTextView = view.findViewById(R.id.cpd_message_textview);
        messageTextView.setText(this.message != null ? this.message : getString(R.string.loading));

        this.cancelButton = view.findViewById(R.id.btn_action);
        this.cancelButton.setOnClickListener(view1 -> {
            // The listener runs before dismiss(), so it still sees the dialog as showing.
            if (this.cancelClickListener != null) this.cancelClickListener.onCancelClick();
            dismiss();
        });

        return view;
    }
}
