package com.solmeno.dooyaandroid.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.solmeno.dooyaandroid.R;

/**
 * A spinner with a message, shown while a request runs.
 */
public class LoadingDialogUtils {

    /**
     * Builds and shows the dialog. The back key closes it, a touch outside does not.
     */
    public static Dialog createLoadingDialog(Context context, String msg) {
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        TextView tipText = (TextView) layout.findViewById(R.id.tip_text);
        tipText.setText(msg);
        Dialog loadingDialog = new Dialog(context, R.style.dialog_custom);
        loadingDialog.setContentView(layout);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
        return loadingDialog;
    }

    /**
     * Dismisses the dialog when it is showing.
     */
    public static void closeDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
