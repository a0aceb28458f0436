/*
 * Builds a two-button message dialog. The Builder only stores the message, the button texts and
 * the listeners. create() inflates dialog_custom_view into a CustomDialog styled dialog_custom,
 * then fills the message and both button views. The message and texts are fixed when create()
 * runs. The click handlers read the Builder's listener fields only when clicked, so a later
 * setPositiveButton or setNegativeButton call changes the listener of a dialog already created.
 */
package com.solmeno.dooyaandroid.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.solmeno.dooyaandroid.R;

/**
 * A message with two buttons. The positive button sits on the left and the negative one on the
 * right.
 */
public class CustomDialog extends Dialog {

    /**
     * theme is a style resource; create() always passes R.style.dialog_custom.
     */
    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Each setter returns this so calls chain; anything never set stays null.
     */
    public static class Builder {
        private Context context;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Each button calls its listener with the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE;
         * the listener decides whether to dismiss it.
         */
        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context, R.style.dialog_custom);
            // Inflated with a null parent, so the root takes no layout params from a parent;
            // setContentView then makes it the dialog's whole content.
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_custom_view, null);
            dialog.setContentView(layout);

            ((TextView) layout.findViewById(R.id.message)).setText(message);

            TextView positiveButton = (TextView) layout.findViewById(R.id.positiveButton);
            // A null text gives an empty label; the button view is not hidden.
            positiveButton.setText(positiveButtonText);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener a click does nothing, not even dismiss, so the dialog stays
                    // open until it is cancelled some other way.
                    if (positiveButtonClickListener != null) {
                        positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });

            TextView negativeButton = (TextView) layout.findViewById(R.id.negativeButton);
            negativeButton.setText(negativeButtonText);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same rule as the positive button: no listener, no effect.
                    if (negativeButtonClickListener != null) {
                        negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                }
            });
            // Returned without being shown; the caller calls show().
            return dialog;
        }
    }
}
