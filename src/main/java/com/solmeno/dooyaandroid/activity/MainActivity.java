/*
 * Shows the signed-in user's device list inside a pull-to-refresh scroll view, with a left sliding
 * menu. A load runs on creation, on each pull from the top, and whenever the refresh manager calls
 * onEquipRefresh; all three go through initData. initData may skip the request, and a request may
 * succeed or fail, but every outcome calls closeWaiting so the pull indicator stops. On success
 * the parsed list is stored in userDevicesList and passed to handler, which swaps between the list
 * and the no-device view. Item taps open ControlActivity with the tapped device's uuid.
 */
package com.solmeno.dooyaandroid.activity;

import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.alink.ALinkBusinessEx;
import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;
import com.solmeno.dooyaandroid.R;
import com.solmeno.dooyaandroid.activity.equipment.ControlActivity;
import com.solmeno.dooyaandroid.activity.equipment.TypeChooseActivity;
import com.solmeno.dooyaandroid.adapter.EquipmentAdapter;
import com.solmeno.dooyaandroid.entity.bean.UserDevicesBean;
import com.solmeno.dooyaandroid.fragment.LeftFragment;
import com.solmeno.dooyaandroid.framework.BaseActivity;
import com.solmeno.dooyaandroid.listener.OnEquipRefreshListener;
import com.solmeno.dooyaandroid.listener.manager.OnEquipmentRefreshManager;
import com.solmeno.dooyaandroid.utils.BaseUtils;
import com.solmeno.dooyaandroid.utils.ScreenUtils;
import com.solmeno.dooyaandroid.utils.SharedPrefsUtil;
import com.solmeno.dooyaandroid.views.ListViewForScrollView;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import io.synevia.sdk.fog.api.Fog;

import java.util.ArrayList;

public class MainActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OnEquipRefreshListener {
    private RelativeLayout re_menu;
    private RelativeLayout re_add;
    private RelativeLayout noDevice;
    public SlidingMenu menu;
    private Fragment mFragment;

    private ListViewForScrollView mListview;
    private PullToRefreshScrollView mRefreshListView;

    private EquipmentAdapter equipmentAdapter;

    private ArrayList<UserDevicesBean> userDevicesList;
    private String token;
    private SharedPrefsUtil sph;
    private Fog fog;

    private static final int GET_EQUIPMENT_LIST_SUCCESS = 100;

    /**
     * Shows either the device list or the placeholder on the thread of the looper it was built on.
     * Every branch reads userDevicesList, which the request callback replaces before it sends the
     * message.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
                case GET_EQUIPMENT_LIST_SUCCESS:
                    // Null and empty lists are treated alike. The list is set to INVISIBLE rather
                    // than GONE, so it keeps its layout space behind the no-device view.
                    if (BaseUtils.isNotNull(userDevicesList) && userDevicesList.size() > 0) {
                        noDevice.setVisibility(View.GONE);
                        mListview.setVisibility(View.VISIBLE);
                        // A new adapter is built on every reload from the current userDevicesList.
                        equipmentAdapter = new EquipmentAdapter(MainActivity.this, userDevicesList);
                        mListview.setAdapter(equipmentAdapter);
                    } else {
                        mListview.setVisibility(View.INVISIBLE);
                        noDevice.setVisibility(View.VISIBLE);
                    }

                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Registering here lets another screen trigger onEquipRefresh and reload this list. The
        // order below also matters: sph must exist before initData reads the token. initView must
        // run first as well, because initData can call closeWaiting on mRefreshListView, and the
        // handler uses noDevice and mListview.
        OnEquipmentRefreshManager.getInstance().setOnEquipRefreshListener(this);
        fog = new Fog();
        sph = new SharedPrefsUtil(this);
        loadMenu();
        initView();
        initData();
    }


    private void initView() {
        re_menu = (RelativeLayout) findViewById(R.id.re_menu);
        re_menu.setOnClickListener(this);
        re_add = (RelativeLayout) findViewById(R.id.re_add);
        re_add.setOnClickListener(this);
        initScrollView();
        noDevice = (RelativeLayout) findViewById(R.id.no_device);
        mListview = (ListViewForScrollView) findViewById(R.id.mListview);
        mListview.setOnItemClickListener(this);
    }

    private void initData() {
        // A missing key yields null, which counts as no token in the check below. The token is
        // only tested here; it is not added to the request.
        token = sph.getValue("share_data", "mToken", null);
        // The request is skipped only when there is no stored token and the Alink session is not
        // logged in. Either one is enough to load. A pull that is skipped still ends.
        if (BaseUtils.isNull(token) && !AlinkLoginBusiness.getInstance().isLogin()) {
            closeWaiting();
            return;
        }
        initEquioment();
    }

    private void initEquioment() {
        TransitoryRequest transitoryRequest = new TransitoryRequest();
        // The method name comes from a string resource, and ALinkBusinessEx sends it with no
        // parameters.
        transitoryRequest.setMethod(getString(R.string.core_devices_getbyuser));
        ALinkBusinessEx biz = new ALinkBusinessEx();
        biz.request(transitoryRequest, new ALinkBusinessEx.IListener() {
            @Override
            public void onSuccess(TransitoryRequest transitoryRequest, TransitoryResponse transitoryResponse) {
                // Stopping the refresh first means the pull indicator ends whether or not the body
                // parses.
                closeWaiting();
                // The response object is serialized back to JSON text so that its "data" field can
                // be read. That field is expected to hold a JSON array of device objects.
                String message = JSON.toJSONString(transitoryResponse);
                Log.i("message_obj", message);
                JSONObject obj = JSON.parseObject(message);
                String list = obj.getString("data");
                userDevicesList = (ArrayList<UserDevicesBean>) JSON.parseArray(list, UserDevicesBean.class);
                // The view update is left to the handler's GET_EQUIPMENT_LIST_SUCCESS case instead
                // of being done here in the callback.
                BaseUtils.sendMessage(handler, GET_EQUIPMENT_LIST_SUCCESS, "");
            }

            @Override
            public void onFailed(TransitoryRequest transitoryRequest, AError aError) {
                closeWaiting();
            }
        });

    }

    private void initScrollView() {
        mRefreshListView = (PullToRefreshScrollView) findViewById(R.id.refresh_scroll);
        // Only a downward pull from the top starts a refresh, which is why onRefresh checks for
        // PULL_FROM_START.
        mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // The arguments (true, false) pick the start (header) loading layout only, so the labels
        // are set on the pull-down header.
        ILoadingLayout startLabels = mRefreshListView.getLoadingLayoutProxy(true, false);
        startLabels.setReleaseLabel("松开即刻刷新");
        changeRefreshTime();
        mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Update the LastUpdatedLabel
                changeRefreshTime();
                if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    initData();
                }
            }
        });
    }

    private void loadMenu() {
        int screenwidth = ScreenUtils.getScreenWidth(this);
        menu = new SlidingMenu(this);
        //设置滑动模式
        menu.setMode(SlidingMenu.LEFT);
        //设置禁止渐入渐出效果
        menu.setFadeEnabled(false);
        //设置触摸模式
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        // The open menu covers half the screen, for example 540 px on a 1080 px-wide screen.
        menu.setBehindWidth(screenwidth / 2);
        //设置菜单背景
        menu.setBackgroundColor(ContextCompat.getColor(this, R.color.white_gray));
        //设置渐变程度
        menu.setFadeDegree(0.35f);
        menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        //设置滑动界面变化效果(左菜单渐入放大效果)
        menu.setBehindCanvasTransformer(new SlidingMenu.CanvasTransformer() {
            @Override
            public void transformCanvas(Canvas canvas, float percentOpen) {
                // The menu grows from 75% to full size as it opens: percentOpen 0 gives 0.75, 0.5
                // gives 0.875 and 1 gives 1.0. The pivot x is minus half the canvas width, using
                // integer division.
                float scale = percentOpen * 0.25f + 0.75f;
                canvas.scale(scale, scale, -canvas.getWidth() / 2,
                        canvas.getHeight() / 2);

            }
        });
        //设置滑动界面变化效果（主菜单渐入缩小）
        menu.setAboveCanvasTransformer(new SlidingMenu.CanvasTransformer() {
            @Override
            public void transformCanvas(Canvas canvas, float percentOpen) {
                // The content shrinks as the menu opens: percentOpen 0 gives 1.0 and 1 gives 0.75.
                // It is pivoted on its left edge at mid-height.
                float scale = 1 - percentOpen * 0.25f;
                canvas.scale(scale, scale, 0,
                        canvas.getHeight() / 2);
            }
        });
        //设置侧滑菜单界面
        menu.setMenu(R.layout.fragment_slidingmenu);
        // Fills the frame_left container inside the menu layout set just above. That is why
        // setMenu must come first.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_left, new LeftFragment()).commit();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.re_menu:
                menu.showMenu();
                break;
            case R.id.re_add:
                toChoosePage();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int postion, long l) {
        Intent intent = new Intent(MainActivity.this, ControlActivity.class);
        // postion indexes the list of the adapter shown, not a newer one still on its way.
        intent.putExtra("uuid",((UserDevicesBean) adapterView.getItemAtPosition(postion)).getUuid());
        startActivity(intent);
    }

    public void switchConent(Fragment fragment, String title) {
    }

    @Override
    protected void onDestroy() {
        // Closes the sliding menu before the activity is torn down, but only while sliding is
        // enabled.
        if (menu.isSlidingEnabled())
            menu.showContent();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open menu first; only when the menu is already closed does it leave the
        // activity.
        if (menu.isMenuShowing()) {
            menu.showContent();
        } else {
            super.onBackPressed();
        }
    }

    private void toChoosePage(){
        Intent intent = new Intent(MainActivity.this, TypeChooseActivity.class);
        startActivity(intent);
    }


    private void changeRefreshTime() {
        // Stamps the current date and time, both abbreviated, as the header's last-updated text.
        // It runs at setup and on every pull.
        String label = DateUtils.formatDateTime(this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

        mRefreshListView.getLoadingLayoutProxy(true, false)
                .setLastUpdatedLabel(label);
    }

    private void closeWaiting() {
        // Ends the pull-to-refresh state. It is called on the first load too, when no pull is in
        // progress.
        mRefreshListView.onRefreshComplete();
    }

    public void onEquipRefresh() {
        // Called through OnEquipmentRefreshManager. It reloads through the same token check as a
        // pull.
        initData();
    }
}
