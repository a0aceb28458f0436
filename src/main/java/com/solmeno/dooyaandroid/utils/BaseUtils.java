package com.solmeno.dooyaandroid.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solmeno.dooyaandroid.R;

/**
 * Toasts, handler messages and null checks shared by every screen.
 */
public class BaseUtils {

    public static void showShortToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The white toast: the toast layout with the message in txt_toast and the drawable as the
     * background of image, shown in the middle of the screen.
     */
    public static void showWhiteShortToast(Context context, String message, int drawableId) {
        View layout = LayoutInflater.from(context).inflate(R.layout.toast, null);
        ((TextView) layout.findViewById(R.id.txt_toast)).setText(message);
        ((ImageView) layout.findViewById(R.id.image)).setBackgroundResource(drawableId);
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Posts a message with the given what and obj to the handler, which reads msg.obj.toString().
     */
    public static void sendMessage(Handler handler, int what, String obj) {
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    public static boolean isNull(Object object) {
        return object == null;
    }

    public static boolean isNotNull(Object object) {
        return object != null;
    }

    /**
     * True for null and for the empty string.
     */
    public static boolean isNullString(String string) {
        return string == null || string.length() == 0;
    }
}
