/*
 * Stand-in for the ImagePicker library's ImageLoader (a small replacement, not the library):
 * the app supplies it to show a picture file in an ImageView.
 */
package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

public interface ImageLoader {
    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);
}
