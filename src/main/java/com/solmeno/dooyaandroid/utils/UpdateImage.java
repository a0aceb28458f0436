package com.solmeno.dooyaandroid.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.synevia.sdk.fog.api.Fog;
import io.synevia.sdk.fog.callback.FogCallBack;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 头像图片的保存与上传
 */
public class UpdateImage {

    private static final String TAG = "UpdateImage";
    /**
     * The longest upload waits for the Fog server's reply before giving up.
     */
    private static final long UPLOAD_TIMEOUT_SECONDS = 30;

    /**
     * Writes the bitmap as PNG to the app's own storage, context.getFilesDir()/folder/name,
     * creating the folder when missing, and returns that File. A failed write is only logged; the
     * File is still returned.
     */
    public static File saveBitmapFile(Context context, Bitmap bitmap, String folder, String name) {
        File dir = new File(context.getFilesDir(), folder);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, name);
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }

    /**
     * Uploads the file to the Fog server as Base64 and returns the image's URL (data.url of the
     * reply). Blocks the calling thread until the reply arrives or the wait runs out, so it must
     * not run on the main thread. Returns null when the file cannot be read, the upload fails,
     * the reply's meta code is not 0, or no reply comes in time.
     */
    public static String upload(File file) {
        byte[] bytes = readFile(file);
        if (bytes == null) {
            return null;
        }
        String img = Base64.encodeToString(bytes, Base64.NO_WRAP);

        final AtomicReference<String> imageUrl = new AtomicReference<>();
        final CountDownLatch latch = new CountDownLatch(1);
        new Fog().uploadImg(img, new FogCallBack() {
            @Override
            public void onSuccess(String body) {
                try {
                    Log.d(TAG, body);
                    JSONObject reply = JSON.parseObject(body);
                    JSONObject meta = reply.getJSONObject("meta");
                    JSONObject data = reply.getJSONObject("data");
                    if (meta != null && meta.getIntValue("code") == 0 && data != null) {
                        imageUrl.set(data.getString("url"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    latch.countDown();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                Log.d(TAG, "upload failed: " + code + " " + message);
                latch.countDown();
            }
        });

        try {
            if (!latch.await(UPLOAD_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                Log.d(TAG, "upload timed out");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return imageUrl.get();
    }

    private static byte[] readFile(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
