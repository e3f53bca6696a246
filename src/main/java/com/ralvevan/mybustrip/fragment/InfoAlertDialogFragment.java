package com.ralvevan.mybustrip.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.ralvevan.mybustrip.R;

/**
 * The InfoAlertDialogFragment is a class for creating an info dialog
 * with a title and a message, optionally finishing the activity on dismiss.
 */
public class InfoAlertDialogFragment extends DialogFragment {

    /**
     * Each dialog's own flag decides whether its dismissal finishes the activity.
     */
    private boolean finishActivity;

    public static InfoAlertDialogFragment newInstance(String title, String message, boolean finish) {

        InfoAlertDialogFragment infoAlertDialogFragment = new InfoAlertDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putBoolean("finish_activity", finish);
        infoAlertDialogFragment.setArguments(args);
        return infoAlertDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Empty defaults keep the builder usable when no arguments were supplied.
        String title = "";
        String message = "";
        if (getArguments() != null) {
            title = getArguments().getString("title");
            message = getArguments().getString("message");
            // Read from the arguments each time the dialog is built, so it is restored after
            // recreation.
            finishActivity = getArguments().getBoolean("finish_activity");
        }
        return new AlertDialog.Builder(getActivity()).
                setTitle(title).
                setMessage(message).
                setPositiveButton(getString(R.string.ok), null).create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Any dismissal, including the OK button, finishes the host activity when the flag is set.
        if (finishActivity) {
            requireActivity().finish();
        }
    }
}
