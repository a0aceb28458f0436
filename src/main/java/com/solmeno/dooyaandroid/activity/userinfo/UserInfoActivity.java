/*
 * Shows a user's profile and lets the user change the avatar, nickname, age, gender and city. On
 * creation the stored token is read and the fog client fetches the profile. Each network callback
 * hands its outcome to the handler, which shows toasts and updates the views according to the
 * message codes declared below. A new avatar comes from the image picker (the gallery, or the
 * camera followed by cropping); it is saved to a file, uploaded on a background thread and then
 * written as the "avatar" field. Age, gender and city are chosen in a CustomTimePicker dialog,
 * which writes one field each; these pickers share mFirstItems and the option indices, so each one
 * refills them before it opens.
 */
package com.solmeno.dooyaandroid.activity.userinfo;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.solmeno.dooyaandroid.R;
import com.solmeno.dooyaandroid.activity.MainActivity;
import com.solmeno.dooyaandroid.activity.login.MainTabActivity;
import com.solmeno.dooyaandroid.activity.login.RegisterActivity;
import com.solmeno.dooyaandroid.activity.login.SetPasswordActivity;
import com.solmeno.dooyaandroid.entity.bean.AreaMessageBean;
import com.solmeno.dooyaandroid.entity.bean.AreaProvinceBean;
import com.solmeno.dooyaandroid.entity.bean.BaseBean;
import com.solmeno.dooyaandroid.entity.bean.UserInfoBean;
import com.solmeno.dooyaandroid.framework.BaseActivity;
import com.solmeno.dooyaandroid.listener.manager.OnSlideRefreshManager;
import com.solmeno.dooyaandroid.utils.BaseUtils;
import com.solmeno.dooyaandroid.utils.GlideImageLoader;
import com.solmeno.dooyaandroid.utils.LoadingDialogUtils;
import com.solmeno.dooyaandroid.utils.SharedPrefsUtil;
import com.solmeno.dooyaandroid.utils.UpdateImage;
import com.solmeno.dooyaandroid.views.CircleImageView;
import com.solmeno.dooyaandroid.views.CustomTimePicker;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageCropActivity;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;

import io.synevia.sdk.fog.api.Fog;
import io.synevia.sdk.fog.callback.FogCallBack;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the nickname editor; onActivityResult matches it to copy the
     * "nickname_intent" extra into tv_name.
     */
    public static final int REQUEST_CODE_ALTER_NICKNAME = 0x01F4;
    private LinearLayout actionbar_back;
    private TextView actionbar_title;
    private TextView actionbar_right;
    private RelativeLayout re_name;
    private RelativeLayout re_img;
    private RelativeLayout re_age;
    private RelativeLayout re_gender;
    private RelativeLayout re_address;
    private CircleImageView img_account;
    private TextView tv_name;
    private TextView tv_age;
    private TextView tv_gender;
    private TextView tv_address;
    private Dialog mLoadingDialog;

    private ImagePicker imagePicker;
    /**
     * Changed only by a result with code 1005, from its "isOrigin" extra.
     */
    private boolean isOrigin = false;// 是否选中原图
    /**
     * Last list returned by the picker, set in toAlterPhoto and handed back to ImageGridActivity
     * as "IMAGES" on the next gallery pick; null until the first pick.
     */
    ArrayList<ImageItem> images = null;//当前选中的图片
    /**
     * Name of the file under "image/" that UpdateImage.saveBitmapFile writes, so every new avatar
     * is saved under the same name.
     */
    private String filepath = "headPhoto.png";
    /**
     * Decoded avatar kept from toAlterPhoto until the RESET_PHOTO_IMAGE_SUCCESS message, which
     * shows it once the server has accepted the new URL.
     */
    private Bitmap bitmap_images;

    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Requested together under code 1 (gallery) or code 2 (camera); the handling of code 1 looks
     * only at the first entry, READ_EXTERNAL_STORAGE.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };

    private Fog fog;
    private UserInfoBean userInfoBean;
    private BaseBean baseBean;
    /**
     * Handler message codes, 200 through 1200 in steps of 100; handleMessage switches on them, so
     * they must all differ from each other.
     */
    private static final int GET_USER_INFO_SUCCESS = 0xC8;
    private static final int GET_USER_INFO_FAIL = 0x12C;
    public static final int RESET_PHOTO_IMAGE_SUCCESS = 0x190;
    private static final int ALTER_AGE_SUCCESS = 0x258;
    private static final int ALTER_AGE_FAIL = 0x2BC;
    private static final int ALTER_GENDER_SUCCESS = 0x320;
    private static final int ALTER_GENDER_FAIL = 0x384;
    private static final int ALTER_CITY_SUCCESS = 0x3E8;
    private static final int ALTER_CITY_FAIL = 0x44C;
    private SharedPrefsUtil sph;
    /**
     * Read once in onCreate from shared preferences; null when nothing is stored, and passed
     * unchanged to every fog call.
     */
    private String token;
    /**
     * Value of the "flag" extra: with "3", back and done only close this screen; with "0", they
     * open MainActivity and close the login-flow screens; with any other value, both buttons do
     * nothing.
     */
    private String flag;
    private static final int GET_AREA_INFO_SUCCESS = 0x4B0;
    /**
     * Area tree filled by the getAreaInfo callback and read by the GET_AREA_INFO_SUCCESS branch.
     */
    private AreaMessageBean mAreaMessage;
    private ArrayList<AreaProvinceBean> mAreaProvinceList;
    /**
     * Preselected indices for the picker's first, second and third columns; the age and gender
     * pickers use only mFirstOptions.
     */
    private int mFirstOptions;
    private int mSecdOptions;
    private int mThirdOptions;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_userinfo);
        // fog and sph must exist before the token is read and setView starts its request.
        fog = new Fog();
        sph = new SharedPrefsUtil(this);

        flag = getIntent().getStringExtra("flag");

        token = sph.getValue("share_data","mToken",null);
        // initView runs before setView because the GET_USER_INFO_SUCCESS branch writes to the
        // views that initView looks up.
        initView();
        setView();

    }

    /**
     * Looks each view up once and sends the clicks of the five rows and both action-bar buttons to
     * onClick.
     */
    private void initView() {
        actionbar_back = (LinearLayout) findViewById(R.id.actionbar_back);
        actionbar_back.setOnClickListener(this);

        actionbar_title = (TextView) findViewById(R.id.actionbar_title);
        actionbar_title.setText("用户设置");

        actionbar_right = (TextView) findViewById(R.id.actionbar_right);
        actionbar_right.setText("完成");
        actionbar_right.setOnClickListener(this);

        re_name = (RelativeLayout) findViewById(R.id.re_name);
        re_name.setOnClickListener(this);
        re_img = (RelativeLayout) findViewById(R.id.re_img);
        re_img.setOnClickListener(this);
        re_age = (RelativeLayout) findViewById(R.id.re_age);
        re_age.setOnClickListener(this);
        re_gender = (RelativeLayout) findViewById(R.id.re_gender);
        re_gender.setOnClickListener(this);
        re_address = (RelativeLayout) findViewById(R.id.re_address);
        re_address.setOnClickListener(this);

        img_account = (CircleImageView) findViewById(R.id.img_account);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_age = (TextView) findViewById(R.id.tv_age);
        tv_gender = (TextView) findViewById(R.id.tv_gender);
        tv_address = (TextView) findViewById(R.id.tv_address);
    }

    private void setView() {
        // Only a response whose meta code is 0 posts GET_USER_INFO_SUCCESS; for any other code,
        // and on failure, the labels keep their layout text.
        fog.getUserInfo(token, new FogCallBack() {
            @Override
            public void onSuccess(String message) {
                Log.i("message_info", message);
                // The same field is later replaced by every age, gender and city update response.
                UserInfoActivity.this.userInfoBean = JSON.parseObject(message, UserInfoBean.class);
                if (UserInfoActivity.this.userInfoBean.getMeta().getCode() == 0) {
                    BaseUtils.sendMessage(handler, GET_USER_INFO_SUCCESS, "");
                }
            }

            @Override
            public void onFailure(int code, String message) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_back:
                // The back button and the done button follow the same rules for flag "3" and flag
                // "0".
                if ("3".equals(flag)) {
                    finish();
                    break;
                } else if ("0".equals(flag)) {
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    // Each login-flow screen is finished through its static activity reference,
                    // and only when that reference is non-null.
                    if (MainTabActivity.activity != null) MainTabActivity.activity.finish();
                    if (RegisterActivity.activity != null) RegisterActivity.activity.finish();
                    if (SetPasswordActivity.activity != null) SetPasswordActivity.activity.finish();
                    finish();
                    break;
                }
                // Any other flag, including a missing extra (null), ends here and the screen stays
                // open.
                break;
            case R.id.actionbar_right:
                if ("3".equals(flag)) {
                    finish();
                    break;
                } else if ("0".equals(flag)) {
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    if (MainTabActivity.activity != null) MainTabActivity.activity.finish();
                    if (RegisterActivity.activity != null) RegisterActivity.activity.finish();
                    if (SetPasswordActivity.activity != null) SetPasswordActivity.activity.finish();
                    finish();
                    break;
                }
                break;
            case R.id.re_name:
                toAlterNicknamePage();
                break;
            case R.id.re_img:
                toPhotoDialog(this);
                break;
            case R.id.re_age:
                toAgePicker("年龄");
                break;
            case R.id.re_gender:
                toGenderPicker("性别");
                break;
            case R.id.re_address:
                toAddressPicker();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With flag "0" the back key takes the same route as the back button and returns false
        // without calling super.onKeyDown; for every other flag and every other key, the
        // superclass decides.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ("0".equals(flag)) {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                if (MainTabActivity.activity != null) MainTabActivity.activity.finish();
                if (RegisterActivity.activity != null) RegisterActivity.activity.finish();
                if (SetPasswordActivity.activity != null) SetPasswordActivity.activity.finish();
                finish();
                return false;
            }
            return super.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void toChoosePhoto() {
        // Sets up the shared ImagePicker singleton for a single cropped circular image, then opens
        // the gallery grid with request code 100; clear() is called before the setup.
        imagePicker = ImagePicker.getInstance();
        imagePicker.clear();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setMultiMode(false);
        imagePicker.setShowCamera(true);  //显示拍照按钮
        imagePicker.setCrop(true);        //允许裁剪（单选才有效）
        imagePicker.setSaveRectangle(true); //是否按矩形区域保存
        imagePicker.setStyle(CropImageView.Style.CIRCLE);  //裁剪框的形状
        // Converts 140 dp to pixels; at density 3.0 the radius is 420 px, so the crop frame is 840
        // by 840 px, while the saved file is always 200 by 200 px.
        int radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 140, getResources().getDisplayMetrics());
        imagePicker.setFocusWidth(radius*2);   //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(radius*2);  //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(200);//保存文件的宽度。单位像素
        imagePicker.setOutPutY(200);//保存文件的高度。单位像素
        Intent intent1 = new Intent(this, ImageGridActivity.class);
        intent1.putExtra("IMAGES", images);
        startActivityForResult(intent1, 100);
    }

    private void toTakePhoto() {
        // Same picker setup as toChoosePhoto. The camera opens with request code 1001 only when
        // both camera and write-storage are granted; otherwise all three permissions are requested
        // with code 2, and onRequestPermissionsResult reopens the camera using the picker set up
        // here.
        imagePicker = ImagePicker.getInstance();
        imagePicker.clear();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setMultiMode(false);
        imagePicker.setShowCamera(true);  //显示拍照按钮
        imagePicker.setCrop(true);        //允许裁剪（单选才有效）
        imagePicker.setSaveRectangle(true); //是否按矩形区域保存
        imagePicker.setStyle(CropImageView.Style.CIRCLE);  //裁剪框的形状
        int radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 140, getResources().getDisplayMetrics());
        imagePicker.setFocusWidth(radius*2);   //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(radius*2);  //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(200);//保存文件的宽度。单位像素
        imagePicker.setOutPutY(200);//保存文件的高度。单位像素
        if (checkPermission(
                Manifest.permission.CAMERA) && checkPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            imagePicker.takePicture(this, 1001);
        } else {
            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, 2);
        }
    }

    private void toAlterNicknamePage() {
        Intent intent = new Intent(UserInfoActivity.this, AlterNicknameActivity.class);
        // The current label text is passed as "nickname", so the editor starts from the value on
        // screen.
        intent.putExtra("nickname", tv_name.getText().toString());
        startActivityForResult(intent, REQUEST_CODE_ALTER_NICKNAME);
    }

    /**
     * Opens the gallery at once if write-storage is granted; otherwise asks for all three
     * permissions under REQUEST_EXTERNAL_STORAGE and continues in onRequestPermissionsResult.
     */
    public void verifyStoragePermissions(Activity activity) {
        // 检查该权限是否已经获取
        int permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // 权限是否已经 授权 GRANTED---授权  DINIED---拒绝
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // 如果没有授予该权限，就去提示用户请求
            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        } else {
            toChoosePhoto();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE:
                // Because of the order in PERMISSIONS_STORAGE, grantResults[0] is
                // READ_EXTERNAL_STORAGE; an empty array, as returned when the request is
                // interrupted, counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    toChoosePhoto();
                } else {
                    BaseUtils.showShortToast(this, "您拒绝授权,会导致应用无法正常使用，可以在系统设置中重新开启权限");
                }
                break;
            case 2:
                // The grant results are not read here; both permissions are checked again, so the
                // camera opens only when both are granted now.
                if (checkPermission(Manifest.permission.CAMERA)
                        && checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    imagePicker.takePicture(this, 1001);
                } else {
                    BaseUtils.showShortToast(this, "权限被禁止，无法打开相机");
                }
                return;
        }

    }

    /**
     * Bottom sheet with three buttons; each button dismisses the dialog before it acts, so the
     * picker or camera never opens on top of it.
     */
    private void toPhotoDialog(Activity mContext) {
        final Dialog dialog = new Dialog(mContext, R.style.ActionSheetDialogStyle);
        //填充对话框的布局
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.dialog_bottom_photo, null);

        Button cancel = (Button) inflate.findViewById(R.id.btn_cancel);
        Button take_photo = (Button) inflate.findViewById(R.id.take_photo);
        Button choose_photo = (Button) inflate.findViewById(R.id.choose_photo);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        take_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                toTakePhoto();
            }
        });

        choose_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                toChoosePhoto();
            }
        });

        //将布局设置给Dialog
        dialog.setContentView(inflate);
        Window dialogWindow = dialog.getWindow();
        // The dialog is pinned to the bottom edge, full width and as tall as its content; the
        // changed attributes take effect only when written back with setAttributes.
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        dialog.show();
    }

    public boolean checkPermission(@NonNull String permission) {
        // True only when the permission is currently granted.
        return ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A gallery pick (request 100) is handled by the first check alone. Each of the other checks
     * runs on every other result; none is an else branch of another.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null && requestCode == 100) {
            toAlterPhoto(data);
            return;
        }

        // Results that carry extras: code 1005 only updates isOrigin; any other result whose
        // extras hold "extra_result_items" is treated as a picked avatar.
        if (data != null && data.getExtras() != null) {
            if (resultCode == 1005) {
                isOrigin = data.getBooleanExtra("isOrigin", false);
            } else {
                if (data.getSerializableExtra("extra_result_items") != null) {
                    toAlterPhoto(data);
                }
            }
        } else {
            // A camera shot (request 1001 with RESULT_OK) comes back without data. The picture is
            // read from the picker's take-image file and made the only selected item; since both
            // setup methods turn cropping on, it goes to ImageCropActivity under request code
            // 1002.
            if (resultCode == RESULT_OK && requestCode == 1001) {
                //发送广播通知图片增加了
                ImagePicker.galleryAddPic(this, imagePicker.getTakeImageFile());

                String path = imagePicker.getTakeImageFile().getAbsolutePath();
                ImageItem imageItem = new ImageItem();
                imageItem.path = path;
                imagePicker.clearSelectedImages();
                imagePicker.addSelectedImageItem(0, imageItem, true);
                if (imagePicker.isCrop()) {  //裁剪
                    Intent intent = new Intent(UserInfoActivity.this, ImageCropActivity.class);
                    startActivityForResult(intent, 1002);
                } else {
                    // Reached only when cropping is off: the selection is returned to this
                    // activity's caller and this screen closes.
                    Intent intent = new Intent();
                    intent.putExtra("extra_result_items", imagePicker.getSelectedImages());
                    setResult(ImagePicker.RESULT_CODE_ITEMS, intent);   //单选不需要裁剪，返回数据
                    finish();
                }

            }
        }
        // Runs for every result that did not return early; a nickname result with data sets
        // tv_name, and one without data leaves the label unchanged.
        switch (requestCode) {
            case REQUEST_CODE_ALTER_NICKNAME:
                if (BaseUtils.isNotNull(data)) {
                    String nickname_intent = data.getStringExtra("nickname_intent");

                    tv_name.setText(nickname_intent);
                }
                break;
        }
    }

    private void toAlterPhoto(Intent data) {
        // A null or empty list does nothing; otherwise only the first item's path is used, since
        // the picker is in single mode.
        images = (ArrayList) data.getSerializableExtra("extra_result_items");
        if (BaseUtils.isNotNull(images) && images.size() > 0) {
            String path = images.get(0).path;
            Log.d("images_path", path);

            bitmap_images = BitmapFactory.decodeFile(path);

            // PNG is lossless and ignores the quality value of 100; the in-memory bytes are used
            // only to log their count.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap_images.compress(Bitmap.CompressFormat.PNG, 100, baos);

            try {
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            byte[] buffer = baos.toByteArray();
            Log.d("图片的大小：", "图片的大小：" + buffer.length);
            // The file is written on the calling thread before the upload thread starts; it is
            // final so the Runnable can capture it.
            final File file = UpdateImage.saveBitmapFile(UserInfoActivity.this, bitmap_images, "image/", filepath);
            // UpdateImage.upload returns the URL directly, so it runs on a new thread and the UI
            // thread does not wait; the outcome comes back through the handler.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String imageUrl = UpdateImage.upload(file);
                    fog.updateUserInfo(token, "avatar", imageUrl, new FogCallBack() {
                        @Override
                        public void onSuccess(String message) {
                            Log.d("message", message);
                            baseBean = JSON.parseObject(message, BaseBean.class);
                            // Only meta code 0 posts a message; any other code, and onFailure,
                            // post nothing, so the user sees no toast.
                            if (baseBean.getMeta().getCode() == 0) {
                                BaseUtils.sendMessage(handler, RESET_PHOTO_IMAGE_SUCCESS, "");
                            }
                        }

                        @Override
                        public void onFailure(int code, String message) {

                        }
                    });
                }
            }).start();
        }
    }

    private void toAgePicker(String title) {
        // Refills the shared list with the 101 strings "0" through "100", since the gender or
        // address picker may have left other items in it.
        mFirstItems.clear();
        for (int i = 0; i <= 100; i++) {
            mFirstItems.add(String.valueOf(i));
        }
        // A label of "25" gives index 25; text that is not in the list, such as an empty label,
        // gives -1 from indexOf.
        mFirstOptions = mFirstItems.indexOf(tv_age.getText().toString());
        CustomTimePicker pvCustonTime = new CustomTimePicker.Builder(this, new CustomTimePicker.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(final int options1, int options2, int options3, View v) {
                // The chosen age string is sent as "age" and also carried in the message, so the
                // view shows exactly the value that was saved. It is read now, before another
                // picker refills mFirstItems.
                final String age = mFirstItems.get(options1);
                fog.updateUserInfo(token, "age", age, new FogCallBack() {
                    @Override
                    public void onSuccess(String message) {
                        Log.d("age_message", message);
                        UserInfoActivity.this.userInfoBean = JSON.parseObject(message, UserInfoBean.class);
                        if (UserInfoActivity.this.userInfoBean.getMeta().getCode() == 0) {
                            BaseUtils.sendMessage(handler, ALTER_AGE_SUCCESS, age);
                        } else {
                            BaseUtils.sendMessage(handler, ALTER_AGE_FAIL, "");
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        BaseUtils.sendMessage(handler, ALTER_AGE_FAIL, "");
                    }
                });
            }
        }).setTitle(title)
                .setDividerColor(Color.GRAY)
                .setSelectOptions(mFirstOptions, 0, 0)
                .setOutSideCancelable(true)
                .setLineSpacingMultiplier(2.0f)
                .isCenterLabel(true)
                .setLabels("岁", null, null)
                .setCyclic(true, true, true)
                .isDialog(true)
                .build();
        // The items are set after build(); the listener reads mFirstItems when the user confirms.
        pvCustonTime.setPicker(mFirstItems);
        pvCustonTime.show();
    }

    private void toGenderPicker(String title) {
        // Index 1 is preselected only when the label is exactly "女性"; every other label, including
        // an empty one, preselects index 0.
        mFirstItems.clear();
        mFirstItems.add("男性");
        mFirstItems.add("女性");
        if ("女性".equals(tv_gender.getText().toString())) {
            mFirstOptions = 1;
        } else {
            mFirstOptions = 0;
        }
        CustomTimePicker pvCustonTime = new CustomTimePicker.Builder(this, new CustomTimePicker.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(final int options1, int options2, int options3, View v) {
                // The label itself is sent as the value, the same text that tv_gender is later
                // compared with.
                final String gender = mFirstItems.get(options1);
                fog.updateUserInfo(token, "gender", gender, new FogCallBack() {
                    @Override
                    public void onSuccess(String message) {
                        Log.d("gender_message", message);
                        UserInfoActivity.this.userInfoBean = JSON.parseObject(message, UserInfoBean.class);
                        if (UserInfoActivity.this.userInfoBean.getMeta().getCode() == 0) {
                            BaseUtils.sendMessage(handler, ALTER_GENDER_SUCCESS, gender);
                        } else {
                            BaseUtils.sendMessage(handler, ALTER_GENDER_FAIL, "");
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        BaseUtils.sendMessage(handler, ALTER_GENDER_FAIL, "");
                    }
                });
            }
        }).setTitle(title)
                .setDividerColor(Color.GRAY)
                .setSelectOptions(mFirstOptions, 0, 0)
                .setOutSideCancelable(true)
                .setLineSpacingMultiplier(2.0f)
                .isCenterLabel(false)
                .setLabels(null, null, null)
                .setCyclic(false, false, false)
                .isDialog(true)
                .build();
        pvCustonTime.setPicker(mFirstItems);
        pvCustonTime.show();
    }

    /**
     * Shared by all three pickers. As a field initializer it runs while the activity is
     * constructed, so the list exists before any picker uses it.
     */
    private ArrayList<String> mFirstItems = new ArrayList<>();
    /**
     * For each province, the names of its cities.
     */
    private ArrayList<ArrayList<String>> mSecondItems = new ArrayList<>();
    /**
     * For each province and each city, the names of its counties; every innermost list holds at
     * least one name.
     */
    private ArrayList<ArrayList<ArrayList<String>>> mThirdItems = new ArrayList<>();

    private void toAddressPicker() {
        // The area tree is fetched again on every tap. On success the dialog is closed by the
        // handler; on failure it is closed here and nothing else is shown.
        mLoadingDialog = LoadingDialogUtils.createLoadingDialog(this, "加载中...");
        fog.getAreaInfo(new FogCallBack() {
            @Override
            public void onSuccess(String message) {
                Log.d("kankan", message);
                mAreaMessage = JSON.parseObject(message, AreaMessageBean.class);
                BaseUtils.sendMessage(handler, GET_AREA_INFO_SUCCESS, "");
            }

            @Override
            public void onFailure(int code, String message) {
                LoadingDialogUtils.closeDialog(mLoadingDialog);
                Log.d("fail_message", message);
            }
        });
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread, so handleMessage runs there and may update views.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_USER_INFO_SUCCESS:
                    String avatarStr = userInfoBean.getData().getAvatar();
                    // An empty avatar string, as judged by BaseUtils.isNullString, shows the
                    // default photo without a network load.
                    if (BaseUtils.isNullString(avatarStr)) {
                        img_account.setImageResource(R.drawable.default_photo);
                    } else {
                        // Loaded as a Bitmap into a SimpleTarget, cached on disk, and replaced by
                        // the default photo if the load fails.
                        Glide.with(UserInfoActivity.this)
                                .load(userInfoBean.getData().getAvatar()).asBitmap()
                                .error(R.drawable.default_photo)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                        try {
                                            img_account.setImageBitmap(resource);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                    }

                    // Each text field is applied only when BaseUtils.isNull reports false, so a
                    // missing value leaves the label as it is.
                    String userNickname = userInfoBean.getData().getNickname();
                    if (!BaseUtils.isNull(userNickname)) {
                        tv_name.setText(userNickname);
                    }
                    String userAge = userInfoBean.getData().getAge();
                    if (!BaseUtils.isNull(userAge)) {
                        tv_age.setText(userAge);
                    }
                    String userGender = userInfoBean.getData().getGender();
                    if (!BaseUtils.isNull(userGender)) {
                        tv_gender.setText(userGender);
                    }
                    String userAddress = userInfoBean.getData().getCity();
                    if (!BaseUtils.isNull(userAddress)) {
                        tv_address.setText(userAddress);
                    }
                    break;
                case RESET_PHOTO_IMAGE_SUCCESS:
                    BaseUtils.showShortToast(UserInfoActivity.this, "修改成功");
                    // Tells the listeners registered with OnSlideRefreshManager that the avatar
                    // changed.
                    OnSlideRefreshManager.getInstance().doOnSlideRefreshListener();
                    // Shows the bitmap decoded locally rather than loading the uploaded URL again.
                    img_account.setImageBitmap(bitmap_images);
                    break;
                case ALTER_AGE_SUCCESS:
                    BaseUtils.showShortToast(UserInfoActivity.this, "修改成功");
                    // msg.obj holds the age string the picker sent, so the label shows exactly the
                    // saved value.
                    tv_age.setText(msg.obj.toString());
                    break;
                case ALTER_AGE_FAIL:
                    BaseUtils.showShortToast(UserInfoActivity.this, "修改失败");
                    break;
                case ALTER_GENDER_SUCCESS:
                    BaseUtils.showShortToast(UserInfoActivity.this, "修改成功");
                    tv_gender.setText(msg.obj.toString());
                    break;
                case ALTER_GENDER_FAIL:
                    BaseUtils.showShortToast(UserInfoActivity.this, "修改失败");
                    break;
                case ALTER_CITY_SUCCESS:
                    BaseUtils.showShortToast(UserInfoActivity.this, "修改成功");
                    tv_address.setText(msg.obj.toString());
                    break;
                case ALTER_CITY_FAIL:
                    BaseUtils.showShortToast(UserInfoActivity.this, "修改失败");
                    break;
                case GET_AREA_INFO_SUCCESS:
                    // All three lists are cleared first because every tap fetches the tree again
                    // and would otherwise add to the old entries.
                    mFirstItems.clear();
                    mSecondItems.clear();
                    mThirdItems.clear();
                    // The provinces are the children of the first top-level district in the
                    // response.
                    mAreaProvinceList = mAreaMessage.getMessage().getDistricts().get(0).getDistricts();

                    LoadingDialogUtils.closeDialog(mLoadingDialog);
                    // Example: province P with city C1 (counties K1 and K2) and city C2 (no
                    // counties) adds P to the first column, [C1, C2] to the second and [[K1, K2],
                    // [C2]] to the third.
                    for (int i = 0; i < mAreaProvinceList.size(); i++) {
                        mFirstItems.add(mAreaProvinceList.get(i).getName());
                        ArrayList<String> CityList = new ArrayList<>();
                        ArrayList<ArrayList<String>> CountyList = new ArrayList<>();
                        if (mAreaProvinceList.get(i).getDistricts().size() > 0) {
                            for (int j = 0; j < mAreaProvinceList.get(i).getDistricts().size(); j++) {
                                ArrayList<String> CountyList_final = new ArrayList<>();
                                if (mAreaProvinceList.get(i).getDistricts().get(j).getDistricts().size() > 0) {
                                    for (int k = 0; k < mAreaProvinceList.get(i).getDistricts().get(j).getDistricts().size(); k++) {
                                        CountyList_final.add(mAreaProvinceList.get(i).getDistricts().get(j).getDistricts().get(k).getName());
                                    }
                                } else {
                                    CountyList_final.add(mAreaProvinceList.get(i).getDistricts().get(j).getName());
                                }
                                CountyList.add(CountyList_final);
                                CityList.add(mAreaProvinceList.get(i).getDistricts().get(j).getName());
                            }
                        } else {
                            ArrayList<String> CountyList_final = new ArrayList<>();
                            CountyList_final.add(mAreaProvinceList.get(i).getName());
                            CountyList.add(CountyList_final);
                            CityList.add(mAreaProvinceList.get(i).getName());
                        }
                        mSecondItems.add(CityList);
                        mThirdItems.add(CountyList);
                    }

                    // Preselects the current address by matching the shown text against the county
                    // level only. If several entries match, the last one in scan order wins. When
                    // nothing matches, the first entry of each level is preselected.
                    mFirstOptions = 0;
                    mSecdOptions = 0;
                    mThirdOptions = 0;
                    for (int m = 0; m < mThirdItems.size(); m++) {
                        for (int n = 0; n < mThirdItems.get(m).size(); n++) {
                            for (int l = 0; l < mThirdItems.get(m).get(n).size(); l++) {
                                if (mThirdItems.get(m).get(n).get(l).equals(tv_address.getText().toString())) {
                                    mFirstOptions = m;
                                    mSecdOptions = n;
                                    mThirdOptions = l;
                                }
                            }
                        }
                    }
                    CustomTimePicker pvCustonTime = new CustomTimePicker.Builder(UserInfoActivity.this, new CustomTimePicker.OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(final int options1, final int options2, final int options3, View v) {
                            // The county-level name is what gets saved as "city", for example K2
                            // under C1, or C2 itself for a city without counties; this is the same
                            // level that the preselection matches against.
                            fog.updateUserInfo(token, "city", mThirdItems.get(options1).get(options2).get(options3), new FogCallBack() {
                                @Override
                                public void onSuccess(String message) {
                                    Log.d("city_message", message);
                                    UserInfoActivity.this.userInfoBean = JSON.parseObject(message, UserInfoBean.class);
                                    if (UserInfoActivity.this.userInfoBean.getMeta().getCode() == 0) {
                                        BaseUtils.sendMessage(handler, ALTER_CITY_SUCCESS, mThirdItems.get(options1).get(options2).get(options3));
                                    } else {
                                        BaseUtils.sendMessage(handler, ALTER_CITY_FAIL, "");
                                    }
                                }

                                @Override
                                public void onFailure(int code, String message) {
                                    BaseUtils.sendMessage(handler, ALTER_CITY_FAIL, "");
                                }
                            });
                        }
                    }).setTitle("所在地")
                            .setDividerColor(Color.GRAY)
                            .setSelectOptions(mFirstOptions, mSecdOptions, mThirdOptions)
                            .setOutSideCancelable(true)
                            .setLineSpacingMultiplier(2.0f)
                            .isCenterLabel(false)
                            .setLabels(null, null, null)
                            .setCyclic(false, false, false)
                            .isDialog(true)
                            .build();
                    // The three linked lists must keep their nesting in step: index i in the first
                    // column chooses mSecondItems.get(i) and mThirdItems.get(i).
                    pvCustonTime.setPicker(mFirstItems, mSecondItems, mThirdItems);
                    pvCustonTime.show();
                    break;
            }
        }
    };

    /**
     * Reads an asset file as text, joining its lines with no separator between them. On an
     * IOException it returns whatever was read before the error, which may be an empty string.
     */
    public static String getJson(String fileName, Context context) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            AssetManager assetManager = context.getAssets();
            BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName)));
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
            bf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

}
