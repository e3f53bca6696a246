/*
 * Static helpers that build dialogs with the HoloThemeDialog style. Three variants use the
 * standard AlertDialog builder: they wrap the title in an HTML font color, add the message and
 * buttons, show the dialog, and then widen the window to full width. createCommonDialog instead
 * shows an empty AlertDialog and puts the inflated common_dialog layout in it, showing or hiding
 * each part depending on whether its text is null or empty. showRationaleWithInstance and
 * showCommonDialog are built on the other helpers and fix their arguments.
 */
package com.ralvevan.mybustrip.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ralvevan.mybustrip.R;

public class DialogUtils {

    /**
     * It displays a popup dialog with an OK button on it.
     *
     * @param title
     * @param message
     */
    public static void showAlertDialog(Context context, String title, String message) {
        // A single OK button is added as the negative button with no listener, so pressing it only
        // closes the dialog.
        AlertDialog.Builder newDialog = new AlertDialog.Builder(context,R.style.HoloThemeDialog);

        // The flag-taking fromHtml overload exists only from API 24, so older devices use the
        // deprecated one. The title is put into the markup unescaped, so any HTML characters in it
        // are interpreted.
        newDialog.setTitle(
                android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                Html.fromHtml("<font color='#34b5e5'>" + title + " </font>", Html.FROM_HTML_MODE_LEGACY) :   // API 24
                Html.fromHtml("<font color='#34b5e5'>" + title + " </font>"))   // API < 24
                .setMessage(message)
                        .setNegativeButton(context.getString(R.string.ok), null);

        AlertDialog dialog = newDialog.create();
        dialog.show();
        //resize window
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copying the current attributes first means only width and height change. This is applied
        // after show() so it acts on the window that is displayed.
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * It displays a popup dialog with buttons on it.
     *
     * @param title             Title of the dialog
     * @param message           Body of the dialog
     * @param positiveBtnText   Positive button text
     * @param negativeBtnText   Negative button text
     * @param positiveBtnAction Positive button action when it is clicked
     * @param negativeBtnAction Negative button action when it is clicked
     */
    public static void showAlertDialog(Context context,
                                       String title,
                                       String message,
                                       String positiveBtnText,
                                       String negativeBtnText,
                                       DialogInterface.OnClickListener positiveBtnAction,
                                       DialogInterface.OnClickListener negativeBtnAction,
                                       boolean isCancelable) {
        // isCancelable decides whether back or an outside touch can dismiss the dialog; a null
        // button text leaves that button out.
        AlertDialog.Builder newDialog = new AlertDialog.Builder(context,R.style.HoloThemeDialog);

        newDialog.setTitle(
                android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                        Html.fromHtml("<font color='#34b5e5'>" + title + " </font>", Html.FROM_HTML_MODE_LEGACY) :   // API 24
                        Html.fromHtml("<font color='#34b5e5'>" + title + " </font>"))   // API < 24
                .setMessage(message)
                .setPositiveButton(positiveBtnText, positiveBtnAction)
                .setNegativeButton(negativeBtnText, negativeBtnAction)
                .setCancelable(isCancelable);

        AlertDialog dialog = newDialog.create();
        dialog.show();

        //resize window
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * It displays a popup dialog with buttons on it.
     *
     * @param title             Title of the dialog
     * @param message           Body of the dialog
     * @param positiveBtnText   Positive button text
     * @param negativeBtnText   Negative button text
     * @param positiveBtnAction Positive button action when it is clicked
     * @param negativeBtnAction Negative button action when it is clicked
     */
    public static AlertDialog showAlertDialogWithInstance(Context context,
                                                          String title,
                                                          String message,
                                                          String positiveBtnText,
                                                          String negativeBtnText,
                                                          DialogInterface.OnClickListener positiveBtnAction,
                                                          DialogInterface.OnClickListener negativeBtnAction,
                                                          boolean isCancelable) {
        // Same as the void variant, but returns the shown dialog so the caller can dismiss or
        // check it later.
        AlertDialog.Builder newDialog = new AlertDialog.Builder(context,R.style.HoloThemeDialog);

        newDialog.setTitle(
                android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                        Html.fromHtml("<font color='#34b5e5'>" + title + " </font>", Html.FROM_HTML_MODE_LEGACY) :   // API 24
                        Html.fromHtml("<font color='#34b5e5'>" + title + " </font>"))   // API < 24
                .setMessage(message)
                .setPositiveButton(positiveBtnText, positiveBtnAction)
                .setNegativeButton(negativeBtnText, negativeBtnAction)
                .setCancelable(isCancelable);

        AlertDialog dialog = newDialog.create();
        dialog.show();

        //resize window
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        return dialog;
    }

    /**
     * Used to inform user to go to the settings, and grant permissions
     **/
    public static AlertDialog showRationaleWithInstance(final Context context, boolean needToShow) {
        // Returns null without showing anything when needToShow is false, so callers must handle a
        // null result.
        if (needToShow) {
            String message = context.getString(R.string.alert_inform_user) + " " + context.getString(R.string.app_name);
            String positiveBtnText = context.getString(R.string.go_to_setting);
            // Opens this app's details page in system settings, where permissions can be granted.
            DialogInterface.OnClickListener positiveBtnOnClickListener = (dialog, which) -> {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                // NEW_TASK allows the start from a context that is not an Activity; NO_HISTORY and
                // EXCLUDE_FROM_RECENTS keep the settings screen out of the back stack and the
                // recents list.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                context.startActivity(intent);
            };
            // No negative text is passed, so only the settings button appears, and the dialog is
            // not cancelable, so that button is the only way out.
            return showAlertDialogWithInstance(context, context.getString(R.string.app_name), message,positiveBtnText, null, positiveBtnOnClickListener, null,false);
        }
        return null;
    }

    /**
     * It displays a common dialog titled with the app name and a yes button on it.
     *
     * @param message           Body of the dialog
     * @param yesButton   Positive button text
     * @param noButton   Negative button text (not shown)
     * @param yesButtonAction Positive button action when it is clicked
     * @param noButtonAction Negative button action
     */
    public static Dialog showCommonDialog(Context context, String message, String yesButton, String noButton,
                                          final View.OnClickListener yesButtonAction,
                                          final View.OnClickListener noButtonAction) {
        // noButton is ignored and null is passed instead, so the dialog only ever has the yes
        // button and cannot be cancelled.
        return createCommonDialog(context,context.getString(R.string.app_name), message, yesButton, null, yesButtonAction, noButtonAction, false);
    }

    /**
     * toBeHide is passed to setCancelable, so true makes the dialog cancelable. The dialog is
     * returned whether or not it was shown.
     */
    public static Dialog createCommonDialog(Context context,
                                            String titleContent,
                                            String message,
                                            String yesButton,
                                            String noButton,
                                            final View.OnClickListener yesButtonAction,
                                            final View.OnClickListener noButtonAction,
                                            boolean toBeHide) {
        AlertDialog.Builder newDialog = new AlertDialog.Builder(context,R.style.HoloThemeDialog);
        newDialog.setCancelable(toBeHide);
        final AlertDialog dialog = newDialog.create();

        // A dialog is not shown over an Activity that is finishing; other contexts always show it.
        if (context instanceof Activity) {
            if (!((Activity)context).isFinishing()) {
                dialog.show();
            }
        } else {
            dialog.show();
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        // The view is set after show() because AlertDialog puts its own layout in place when it is
        // first shown, which would replace a view set earlier.
        View v = inflater.inflate(R.layout.common_dialog, null);
        //set the values in view
        dialog.setContentView(v);

        TextView tvTitle = v.findViewById(R.id.tvTitle);
        TextView tvMessage = v.findViewById(R.id.tvContent);
        final Button btnNegative = v.findViewById(R.id.btnNo);
        final Button btnPositive = v.findViewById(R.id.btnYes);

        // An empty or null title hides the title view instead of showing blank space.
        if (titleContent == null || titleContent.isEmpty())
            tvTitle.setVisibility(View.GONE);
        else
            tvTitle.setText(titleContent);


        if (null != message && !message.isEmpty()) {
            tvMessage.setText(message);
            // Lets a long message scroll inside its TextView.
            tvMessage.setMovementMethod(new ScrollingMovementMethod());
        }

        // The negative button is shown only when it has text. When clicked, it runs the caller's
        // action, or hides itself if there is none, and then always dismisses the dialog.
        if (null != noButton && !noButton.isEmpty()) {
            btnNegative.setVisibility(View.VISIBLE);
            btnNegative.setText(noButton);
            btnNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (noButtonAction != null)
                        noButtonAction.onClick(v);
                    else
                        btnNegative.setVisibility(View.GONE);

                    dialog.dismiss();
                }
            });
        } else {
            btnNegative.setVisibility(View.GONE);
        }


        // The positive button follows the same rule: it is hidden without text, and a click runs
        // the optional action before dismissing.
        if (yesButton == null || yesButton.isEmpty()) {
            btnPositive.setVisibility(View.GONE);
        } else {
            btnPositive.setVisibility(View.VISIBLE);
            btnPositive.setText(yesButton);
            btnPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (yesButtonAction != null)
                        yesButtonAction.onClick(v);
                    dialog.dismiss();
                }
            });
        }
        // A transparent window background lets only the inflated layout's own background show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }
}
