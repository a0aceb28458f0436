/*
 * Builds a dialog styled with dialog_custom around an inflated layout, which is R.layout.toast by
 * default. A Builder collects an optional message and image, then create inflates the layout,
 * attaches it at full width and wrapped height, and applies only the values that were set. Each
 * create call builds a new dialog from the Builder's current values.
 */
package com.solmeno.dooyaandroid.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmeno.dooyaandroid.R;

/**
 * @desc 自定义白色Dialog
 */
public class CustomWhiteDialog extends Dialog {

    public CustomWhiteDialog(Context context) {
        super(context);
    }

    public CustomWhiteDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private String message;
        /**
         * 0 means no image; the view is left untouched.
         */
        private int imageId;
        /**
         * The second constructor replaces this. A replacement layout must contain txt_toast when a
         * message is set and image when an image is set.
         */
        private int mResourceId = R.layout.toast;
        public Builder(Context context) {
            this.context = context;
        }

        public Builder(Context context,int resouceId) {
            this.context = context;
            this.mResourceId=resouceId;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setImage(int imageId) {
            this.imageId=imageId;
            return this;
        }
        
        /**
         * Create the custom dialog
         */
        public CustomWhiteDialog create() {
            LayoutInflater inflater =
                    (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CustomWhiteDialog dialog = new CustomWhiteDialog(context,
                    R.style.dialog_custom);

            // Inflated without a parent; the width and height come from the LayoutParams given to
            // addContentView.
            View layout = inflater.inflate(mResourceId, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            // A null message leaves the layout's own text in place.
            if (message != null) {
                ((TextView) layout.findViewById(R.id.txt_toast)).setText(message);
            }

            if (imageId != 0) {
                ImageView image = (ImageView) layout.findViewById(R.id.image);
                // The image is applied as the view's background, not its source.
                image.setBackgroundResource(imageId);
            }
            // Touching outside the dialog cancels it.
            dialog.setCanceledOnTouchOutside(true);
            return dialog;
        }

    }
}
