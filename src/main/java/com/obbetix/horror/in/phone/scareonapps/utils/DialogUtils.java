/*
 * Builds a titleless dialog whose only content is an indeterminate progress spinner. It is not
 * cancelable, so a back press leaves it up until the caller dismisses it.
 */
package com.obbetix.horror.in.phone.scareonapps.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A spinner-only dialog that the caller shows and dismisses itself.
 */
public class DialogUtils {

    public static Dialog getProgressDialog(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(context));
        dialog.setCancelable(false);
        return dialog;
    }
}
