/*
 * Shows two swipeable guide pages, then opens the next screen based on the stored token. After 800
 * ms the pager moves itself to page 1, and selecting page 1 starts the decision. With a token, it
 * is refreshed remotely: a result with code 0 stores the new token and opens MainActivity. Any
 * other code clears the stored credentials, and a failed call also leads to MainTabActivity. With
 * no token, MainTabActivity opens after 1500 ms. Each delayed start checks isFinishing, so the
 * first one that fires wins.
 */
package com.solmeno.dooyaandroid.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import com.alibaba.fastjson.JSON;
import com.solmeno.dooyaandroid.R;
import com.solmeno.dooyaandroid.activity.login.MainTabActivity;
import com.solmeno.dooyaandroid.adapter.ViewPagerAdapter;
import com.solmeno.dooyaandroid.entity.bean.LoginBean;
import com.solmeno.dooyaandroid.framework.BaseActivity;
import com.solmeno.dooyaandroid.utils.BaseUtils;
import com.solmeno.dooyaandroid.utils.SharedPrefsUtil;
import com.solmeno.dooyaandroid.views.FixedSpeedScroller;

import io.synevia.sdk.fog.api.Fog;
import io.synevia.sdk.fog.callback.FogCallBack;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private ViewPagerAdapter viewPagerAdapter;
    private List<View> views;
    private Handler handlerTimer;
    private String token;
    private SharedPrefsUtil sph;
    private LoginBean refreshToken;
    private Fog fog;


    /**
     * Message codes that the refresh callback sends to handler; handleMessage branches on them.
     */
    private static final int CHECK_TOKEN_SUCCESS = 100;
    private static final int CHECK_TOKEN_FAIL = 200;

    /**
     * Navigation is delayed after the token check: 1500 ms on success, 500 ms on failure after the
     * toast. A delayed start is dropped once the screen is finishing (left, or already moved on).
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //检查Token成功
                case CHECK_TOKEN_SUCCESS:
                    // A separate Handler is created for each delay. It binds to the current
                    // thread's looper, here the one handler runs on.
                    new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            if (isFinishing()) return false;
                            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                            return false;
                        }
                    }).sendEmptyMessageDelayed(0, 1500);
                    break;
                //检查Token失败
                case CHECK_TOKEN_FAIL:
                    // The toast is shown immediately, and the shorter 500 ms delay leaves it
                    // visible as the next screen opens.
                    BaseUtils.showShortToast(SplashActivity.this, "Token失效,请重新登录");
                    new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            if (isFinishing()) return false;
                            Intent intent = new Intent(SplashActivity.this, MainTabActivity.class);
                            startActivity(intent);
                            finish();
                            return false;
                        }
                    }).sendEmptyMessageDelayed(0, 500);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        fog = new Fog();
        sph = new SharedPrefsUtil(this);
        // Read once, before any page change, so onPageSelected and checkToken both use this value.
        token = sph.getValue("share_data", "mToken", null);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(this);
        views = new ArrayList<View>();
        View guide_one = inflater.inflate(R.layout.activity_splash_one, null);
        View guide_two = inflater.inflate(R.layout.activity_splash_two, null);
        views.add(guide_one);
        views.add(guide_two);
        viewPagerAdapter = new ViewPagerAdapter(views);
        viewPager = (ViewPager) findViewById(R.id.viewpage);
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.addOnPageChangeListener(this);

        try {
            // Replaces the ViewPager's private scroller through reflection, so page changes use an
            // accelerating curve and a 400 ms duration. If any step throws, the trace is printed
            // and the default scroller stays.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            //配置加速插值器
            Interpolator interpolator = new AccelerateInterpolator();
            //初始化
            FixedSpeedScroller scroller = new FixedSpeedScroller(viewPager.getContext(), interpolator);
            mScroller.set(viewPager, scroller);
            //设置滚动速度
            scroller.setmDuration(400);
        } catch (Exception e) {
            e.printStackTrace();
        }

        handlerTimer = new Handler();
        // Moving to page 1 fires onPageSelected(1). So the token check or navigation starts about
        // 800 ms after creation even if the user never swipes.
        handlerTimer.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(1);
            }
        }, 800);
    }

    private void checkToken() {
        // Sends the stored token to Fog.refreshToken; either callback leads to one of handler's
        // two cases.
        fog.refreshToken(token, new FogCallBack() {
            @Override
            public void onSuccess(String message) {
                refreshToken = JSON.parseObject(message, LoginBean.class);
                // Only code 0 counts as success; in that case the returned token overwrites
                // mToken.
                if (refreshToken.getMeta().getCode() == 0) {
                    BaseUtils.sendMessage(handler, CHECK_TOKEN_SUCCESS, "");
                    sph.putValue("share_data", "mToken", refreshToken.getData().getToken());
                } else {
                    // All four stored login values are set to null, so a later launch finds no
                    // token and goes straight to MainTabActivity.
                    sph.putValue("share_data", "mUsername", null);
                    sph.putValue("share_data", "mPassword", null);
                    sph.putValue("share_data", "mToken", null);
                    sph.putValue("share_data", "mClientid", null);
                    BaseUtils.sendMessage(handler, CHECK_TOKEN_FAIL, "");
                }
            }

            @Override
            public void onFailure(int statusCode, String message) {
                // A failed call leaves the stored credentials untouched, unlike a non-zero code. A
                // later launch will therefore try the same token again.
                BaseUtils.sendMessage(handler, CHECK_TOKEN_FAIL, "");
            }
        });
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Only the last page acts. Each time page 1 is selected again, this branch runs again, but
        // only the first delayed start that comes due opens a screen.
        if (position == 1) {
            // This uses the token field read at creation, not the stored value, which checkToken
            // may since have changed.
            if (BaseUtils.isNotNull(token)) {
                checkToken();
            } else {
                new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        if (isFinishing()) return false;
                        Intent intent = new Intent(SplashActivity.this, MainTabActivity.class);
                        startActivity(intent);
                        finish();
                        return false;
                    }
                }).sendEmptyMessageDelayed(0, 1500);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
