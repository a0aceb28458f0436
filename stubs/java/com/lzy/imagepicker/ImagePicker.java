/*
 * Stand-in for the ImagePicker library's ImagePicker (a small replacement, not the library):
 * the shared picker settings, the current selection and the camera's output file.
 */
package com.lzy.imagepicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.loader.ImageLoader;
import com.lzy.imagepicker.view.CropImageView;

import java.io.File;
import java.util.ArrayList;

public class ImagePicker {
    /** Result code of the picker screens when pictures were chosen. */
    public static final int RESULT_CODE_ITEMS = 1004;
    /** Extra holding the chosen pictures, an ArrayList of ImageItem. */
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";

    private static ImagePicker instance;

    private ImageLoader imageLoader;
    private boolean crop;
    private boolean saveRectangle;
    private CropImageView.Style style;
    private int outPutX;
    private int outPutY;
    private File takeImageFile;
    private ArrayList<ImageItem> selectedImages = new ArrayList<>();

    private ImagePicker() {
        clear();
    }

    public static synchronized ImagePicker getInstance() {
        if (instance == null) {
            instance = new ImagePicker();
        }
        return instance;
    }

    /** Drops the selection, the taken picture and all settings of an earlier use. */
    public void clear() {
        imageLoader = null;
        crop = true;
        saveRectangle = false;
        style = CropImageView.Style.RECTANGLE;
        outPutX = 800;
        outPutY = 800;
        takeImageFile = null;
        selectedImages = new ArrayList<>();
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    // The grid picks one picture, shows no camera tile and crops the centre square, so these
    // four settings change nothing here.
    public void setMultiMode(boolean multiMode) {
    }

    public void setShowCamera(boolean showCamera) {
    }

    public boolean isCrop() {
        return crop;
    }

    public void setCrop(boolean crop) {
        this.crop = crop;
    }

    public boolean isSaveRectangle() {
        return saveRectangle;
    }

    public void setSaveRectangle(boolean saveRectangle) {
        this.saveRectangle = saveRectangle;
    }

    public CropImageView.Style getStyle() {
        return style;
    }

    public void setStyle(CropImageView.Style style) {
        this.style = style;
    }

    public void setFocusWidth(int focusWidth) {
    }

    public void setFocusHeight(int focusHeight) {
    }

    public int getOutPutX() {
        return outPutX;
    }

    public void setOutPutX(int outPutX) {
        this.outPutX = outPutX;
    }

    public int getOutPutY() {
        return outPutY;
    }

    public void setOutPutY(int outPutY) {
        this.outPutY = outPutY;
    }

    /** The file the last takePicture asked the camera to write. */
    public File getTakeImageFile() {
        return takeImageFile;
    }

    /**
     * Opens the camera for a result; the photo goes to a new file in the app's external pictures
     * folder (the cache folder when there is none), remembered as getTakeImageFile().
     */
    public void takePicture(Activity activity, int requestCode) {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = activity.getCacheDir();
        }
        dir.mkdirs();
        takeImageFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Uri output = Uri.fromFile(takeImageFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // The output goes in the clip data with write access, so the camera may write the file
        // and the platform leaves the Uri as it is.
        intent.setClipData(ClipData.newRawUri("", output));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    /** Asks the media scanner to add the file to the gallery. */
    public static void galleryAddPic(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));
        context.sendBroadcast(intent);
    }

    public void clearSelectedImages() {
        selectedImages.clear();
    }

    /** Adds the item to the selection (isAdd) or removes it; position is the grid position. */
    public void addSelectedImageItem(int position, ImageItem item, boolean isAdd) {
        if (isAdd) {
            selectedImages.add(item);
        } else {
            selectedImages.remove(item);
        }
    }

    public ArrayList<ImageItem> getSelectedImages() {
        return selectedImages;
    }
}
