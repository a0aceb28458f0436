/*
 * Side menu fragment showing the user's avatar, nickname and phone, with rows for home, feedback,
 * service, about and logout. onCreateView registers it as the slide-refresh listener, reads the
 * saved token, wires the views, then asks Fog for the user info. A successful reply is parsed into
 * userInfoBean and reported to the handler, whose handleMessage fills the header views.
 * onRefreshSlide repeats the fetch. The logout row asks for confirmation, clears the stored
 * credentials, logs out through AlinkLoginBusiness and, on success, opens MainTabActivity.
 */
package com.solmeno.dooyaandroid.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.aliyun.alink.business.login.IAlinkLoginCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.solmeno.dooyaandroid.R;
import com.solmeno.dooyaandroid.activity.MainActivity;
import com.solmeno.dooyaandroid.activity.login.MainTabActivity;
import com.solmeno.dooyaandroid.activity.userinfo.AboutActivity;
import com.solmeno.dooyaandroid.activity.userinfo.FeedbackActivity;
import com.solmeno.dooyaandroid.activity.userinfo.UserInfoActivity;
import com.solmeno.dooyaandroid.configs.Constants;
import com.solmeno.dooyaandroid.entity.bean.UserInfoBean;
import com.solmeno.dooyaandroid.listener.OnSlideRefreshListener;
import com.solmeno.dooyaandroid.listener.manager.OnSlideRefreshManager;
import com.solmeno.dooyaandroid.utils.BaseUtils;
import com.solmeno.dooyaandroid.utils.SharedPrefsUtil;
import com.solmeno.dooyaandroid.views.CircleImageView;
import com.solmeno.dooyaandroid.views.CustomDialog;

import io.synevia.sdk.fog.api.Fog;
import io.synevia.sdk.fog.callback.FogCallBack;

public class LeftFragment extends Fragment implements View.OnClickListener, OnSlideRefreshListener {
    private CircleImageView circle_photo;
    private TextView name;
    private TextView phone_number;
    private RelativeLayout re_my_home;
    private RelativeLayout re_feedback;
    private RelativeLayout re_service;
    private RelativeLayout re_about;
    private RelativeLayout re_quit;
    private Fog fog;
    private SharedPrefsUtil sph;
    private String token;
    /**
     * Sent unchanged as the flag extra when opening UserInfoActivity; nothing here reassigns it.
     */
    private String flag = "3";
    /**
     * Written by the Fog success callback before it reports GET_USER_INFO_SUCCESS. handleMessage
     * reads it and assumes the parse has already happened.
     */
    private UserInfoBean userInfoBean;

    private static final int GET_USER_INFO_SUCCESS = 100;

    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs the fragment, and the view updates below run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case GET_USER_INFO_SUCCESS:
                    String avatarStr = userInfoBean.getData().getAvatar();
                    // An empty avatar string shows the default photo. Otherwise Glide loads the
                    // URL, with the same default as its error image.
                    if (BaseUtils.isNullString(avatarStr)) {
                        circle_photo.setImageResource(R.drawable.default_photo);
                    } else {

                        // getActivity is null once the fragment is detached; the Glide load is
                        // then skipped and the photo keeps its current image.
                        if (BaseUtils.isNotNull(getActivity())) {
                            // The image is loaded as a bitmap into a SimpleTarget and set by hand,
                            // rather than loaded into the view. DiskCacheStrategy.ALL keeps both
                            // the source and the resized image on disk.
                            Glide.with(getActivity()).load(userInfoBean.getData().getAvatar())
                                    .asBitmap()
                                    .error(R.drawable.default_photo)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                            try {
                                                circle_photo.setImageBitmap(resource);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                        }
                    }
                    String nickNameStr = userInfoBean.getData().getNickname();
                    // The name and phone are only overwritten when the reply has a value, so a
                    // refresh with a null field keeps the earlier text.
                    if (!BaseUtils.isNull(nickNameStr)) {
                        name.setText(nickNameStr);
                    }
                    String phoneNumberStr = userInfoBean.getData().getPhone();
                    if (!BaseUtils.isNull(phoneNumberStr)) {
                        phone_number.setText(phoneNumberStr);
                    }
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent drops the root element's layout parameters.
        View view = inflater.inflate(R.layout.fragment_slide_left, null);
        // Registers with the shared manager so that onRefreshSlide is called when a slide refresh
        // is triggered.
        OnSlideRefreshManager.getInstance().setOnSlideRefreshListener(this);
        fog = new Fog();
        sph = new SharedPrefsUtil(getActivity());
        // The token is null if none was saved; the log records only whether it exists, not its
        // value.
        token = sph.getValue(Constants.SP_FILE, Constants.SP_TOKEN, null);
        Log.d("token", "token loaded: " + (token != null));
        // fog and token must be set before initData, because initUserInfo passes the token to
        // fog.getUserInfo. The views must exist before the handler writes into them.
        initViews(view);
        initData();
        return view;
    }

    private void initData() {
        initUserInfo();
    }

    private void initViews(View view) {
        circle_photo = (CircleImageView) view.findViewById(R.id.circle_photo);
        circle_photo.setOnClickListener(this);
        name = (TextView) view.findViewById(R.id.name);
        phone_number = (TextView) view.findViewById(R.id.phone_number);
        re_my_home = (RelativeLayout) view.findViewById(R.id.re_my_home);
        re_my_home.setOnClickListener(this);
        re_feedback = (RelativeLayout) view.findViewById(R.id.re_feedback);
        re_feedback.setOnClickListener(this);
        re_service = (RelativeLayout) view.findViewById(R.id.re_service);
        re_service.setOnClickListener(this);
        re_about = (RelativeLayout) view.findViewById(R.id.re_about);
        re_about.setOnClickListener(this);
        re_quit = (RelativeLayout) view.findViewById(R.id.re_quit);
        re_quit.setOnClickListener(this);
    }

    /**
     * Only a reply whose meta code is 0 triggers a view update. Other codes and onFailure do
     * nothing, so the header keeps whatever it showed before.
     */
    private void initUserInfo() {
        fog.getUserInfo(token, new FogCallBack() {
            @Override
            public void onSuccess(String message) {
                Log.i("message_info", message);
                userInfoBean = JSON.parseObject(message, UserInfoBean.class);
                if (userInfoBean.getMeta().getCode() == 0) {
                    // The view changes live in handleMessage, not in this callback; here only the
                    // message id and the handler are passed to BaseUtils.sendMessage.
                    BaseUtils.sendMessage(handler, GET_USER_INFO_SUCCESS, "");
                }
            }

            @Override
            public void onFailure(int i, String s) {

            }
        });
    }


    /**
     * Does nothing when the fragment is detached or its host is not MainActivity; otherwise it
     * hands the fragment and title to the host's switchConent.
     */
    private void switchFragment(Fragment fragment,String title) {
        if (getActivity() == null) {
            return;
        }

        if (getActivity() instanceof MainActivity) {
            MainActivity main = (MainActivity) getActivity();
            main.switchConent(fragment,title);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.circle_photo:
                toUserInfoPage();
                break;
            // Home calls showContent on the host's menu field, and only when the host is a
            // MainActivity.
            case R.id.re_my_home:

                if (getActivity() == null) {
                    return;
                }

                if (getActivity() instanceof MainActivity) {
                    MainActivity main = (MainActivity) getActivity();
                    main.menu.showContent();

                }
                break;

            case R.id.re_feedback:
                toFeedbackPage();
                break;
            case R.id.re_service:
                // The service sheet builds a Dialog on the activity, so it is only shown while
                // attached.
                if (getActivity() != null) {
                    toApply();
                }
                break;
            case R.id.re_about:
                toAboutPage();
                break;
            case R.id.re_quit:
                // The confirm label 确定 is set on the negative button and the cancel label 取消 on
                // the positive one; each listener matches its label.
                CustomDialog.Builder customBuilder = new CustomDialog.Builder(
                        getActivity());
                customBuilder
                        .setMessage("确定注销登录？")
                        .setNegativeButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();
                                        if (getActivity() != null) {
                                            // If AlinkLoginBusiness reports no login, only a toast
                                            // is shown and the stored values stay.
                                            if (!AlinkLoginBusiness.getInstance().isLogin()) {
                                                BaseUtils.showShortToast(getActivity(),"账号未登录");
                                                Log.d("tag", "账号未登录");
                                            } else {
                                                // The four stored values (username, password, token,
                                                // client id) are cleared before the logout call, so
                                                // they are gone even if the logout later fails.
                                                sph.putValue(Constants.SP_FILE, Constants.SP_USERNAME, null);
                                                sph.putValue(Constants.SP_FILE, Constants.SP_PASSWORD, null);
                                                sph.putValue(Constants.SP_FILE, Constants.SP_TOKEN, null);
                                                sph.putValue(Constants.SP_FILE, Constants.SP_CLIENTID, null);
                                                AlinkLoginBusiness.getInstance().logout(getActivity(), new IAlinkLoginCallback() {
                                                    @Override
                                                    public void onSuccess() {
                                                        BaseUtils.showShortToast(getActivity(),"账号登出成功");
                                                        Log.d("tag", "账号登出成功");

                                                        // On success, MainTabActivity is started and the
                                                        // host is finished when it is a MainActivity, so
                                                        // back does not return to the logged-out menu.
                                                        Intent intent = new Intent(getActivity(), MainTabActivity.class);
                                                        startActivity(intent);
                                                        if (getActivity() instanceof MainActivity) {
                                                            MainActivity main = (MainActivity) getActivity();
                                                            main.finish();

                                                        }

                                                    }

                                                    @Override
                                                    public void onFailure(int i, String s) {
                                                        // The failure toast appends the SDK's message s
                                                        // after the comma.
                                                        BaseUtils.showShortToast(getActivity(), "账号登出失败," + s);
                                                        Log.d("tag", "账号登出失败");

                                                    }
                                                });
                                            }

                                        }
                                    }
                                })
                        .setPositiveButton("取消",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();
                                    }
                                });

                CustomDialog dialog = customBuilder.create();
                dialog.show();
                break;
        }
    }


    private void toFeedbackPage() {
        Intent intent = new Intent(getActivity(), FeedbackActivity.class);
        startActivity(intent);
    }

    private void toUserInfoPage() {
        Intent intent = new Intent(getActivity(), UserInfoActivity.class);
        // UserInfoActivity receives flag under the key flag; with the initial value it gets 3.
        intent.putExtra("flag", flag);
        startActivity(intent);
    }

    private void toAboutPage() {
        Intent intent = new Intent(getActivity(), AboutActivity.class);
        startActivity(intent);
    }

    private void toApply() {
        // Bottom sheet with a dial button and a cancel button, themed by ActionSheetDialogStyle.
        final Dialog dialog = new Dialog(getActivity(),
                R.style.ActionSheetDialogStyle);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View inflate = inflater.inflate(R.layout.dialog_bottom, null);
        // 获取自定义Dialog布局中的控件
        Button button_top = (Button) inflate.findViewById(R.id.button_top);
        Button cancel = (Button) inflate.findViewById(R.id.btn_cancel);
        button_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call. The sheet stays open behind it.
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + "400 000 0000"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(inflate);
        Window dialogWindow = dialog.getWindow();
        // The window is pinned to the bottom and stretched to full width, with height wrapping the
        // content; these attributes are set after setContentView and before show.
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        dialog.show();
    }

    @Override
    public void onRefreshSlide() {
        // Re-runs the Fog request with the token read in onCreateView; the saved token is not read
        // again here.
        initData();
    }
}
