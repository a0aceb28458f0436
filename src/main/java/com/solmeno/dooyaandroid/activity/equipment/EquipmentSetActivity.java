/*
 * Shows a settings screen for one device, identified by the uuid, model, color and nickname passed
 * in the launching intent, and turns user actions into cloud requests. Saving the nickname,
 * unbinding and color changes call remote services; their callbacks post message codes to the
 * handler, which shows toasts, notifies the refresh managers and may close screens. Calibration
 * and direction changes send device status commands, and calibration feedback only arrives later
 * as a pushed status change. The activity listens for pushes from onCreate until onDestroy, and
 * the push thread hands parsed status to the handler through the shared deviceStatusBean field.
 */
package com.solmeno.dooyaandroid.activity.equipment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.business.alink.ALinkBusinessEx;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.persistentnet.EventDispatcher;
import com.aliyun.alink.sdk.net.anet.api.persistentnet.IOnPushListener;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;
import com.solmeno.dooyaandroid.R;
import com.solmeno.dooyaandroid.entity.bean.DeviceStatusBean;
import com.solmeno.dooyaandroid.framework.BaseActivity;
import com.solmeno.dooyaandroid.listener.GetStatusCallBack;
import com.solmeno.dooyaandroid.listener.manager.OnEquipmentRefreshManager;
import com.solmeno.dooyaandroid.listener.manager.OnRefreshViewManager;
import com.solmeno.dooyaandroid.utils.BaseUtils;
import com.solmeno.dooyaandroid.utils.CustomWhiteDialog;
import com.solmeno.dooyaandroid.utils.DeviceManageUtils;
import com.solmeno.dooyaandroid.views.CustomDialog;

public class EquipmentSetActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,IOnPushListener {

    /**
     * Message codes sent to the handler; each code selects one case in handleMessage, and the two
     * public ones can be referenced from outside this class.
     */
    private static final int GET_DEVICE_STATUS_SUCCESS_SET = 500;
    private static final int ALTER_DEVICE_NICKNAME_SUCCESS = 100;
    public static final int RELIEVE_SUCCESS = 300;
    public static final int RELIEVE_FAIL = 400;
    private static final int ALTER_DEVICE_NICKNAME_FAIL = 200;
    private static final int ALTER_DEVICE_COLOR_SUCCESS = 700;
    private static final int ALTER_DEVICE_COLOR_FAIL = 800;
    private LinearLayout actionbar_back;
    private TextView actionbar_title;
    private TextView actionbar_right;
    private EditText device_nickname;
    private RadioGroup radiogroup;
    private RadioButton radiobtn_blue;
    private RadioButton radiobtn_green;
    private RadioButton radiobtn_orange;
    private RadioButton radiobtn_pink;
    private RadioButton radiobtn_purple;
    private RadioButton radiobtn_yellow;
    /**
     * Device identity and current settings copied from the launching intent in onCreate; uuid is
     * used by every request and to match pushed messages, so it must be set before any of them
     * runs.
     */
    private String uuid;
    private String model;
    private String color;
    private String nickname;
    private TextView adjusting;
    private TextView turn;
    private TextView relieve;
    private CustomWhiteDialog adjustSuccessDialog;
    /**
     * Created with no explicit looper, so it is bound to the thread that constructs the activity,
     * and all UI work from network callbacks and pushes is funnelled through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // The nickname was saved remotely: listeners are told to reload so other screens show
            // the new name, then this screen closes.
            case ALTER_DEVICE_NICKNAME_SUCCESS:
                BaseUtils.showShortToast(EquipmentSetActivity.this, "保存成功");
                OnRefreshViewManager.getInstance().doOnRefreshViewListener();
                OnEquipmentRefreshManager.getInstance().doOnEquipRefreshListener();
                finish();
                break;
            case ALTER_DEVICE_NICKNAME_FAIL:
                BaseUtils.showShortToast(EquipmentSetActivity.this, "保存失败");
                break;
            // After an unbind the control screen held in ControlActivity.activity is finished as
            // well as this one.
            case RELIEVE_SUCCESS:
                OnEquipmentRefreshManager.getInstance().doOnEquipRefreshListener();
                BaseUtils.showShortToast(EquipmentSetActivity.this, "解绑成功");
                ControlActivity.activity.finish();
                finish();
                break;
            case RELIEVE_FAIL:
                BaseUtils.showShortToast(EquipmentSetActivity.this, "解绑失败");
                break;
            // Reads the bean stored by onCommand before the message was sent; the toast appears
            // only when the pushed CurtainOperation value is exactly "5", other status pushes are
            // ignored here.
            case GET_DEVICE_STATUS_SUCCESS_SET:
                if("5".equals(deviceStatusBean.getCurtainOperation().getValue())){
                    BaseUtils.showWhiteShortToast(EquipmentSetActivity.this, "校准指令发送成功", R.drawable.successful);
                }
                break;
            case ALTER_DEVICE_COLOR_SUCCESS:
                BaseUtils.showShortToast(EquipmentSetActivity.this, "颜色修改成功");
                break;

            case ALTER_DEVICE_COLOR_FAIL:
                BaseUtils.showShortToast(EquipmentSetActivity.this, "颜色修改失败");
                break;
            default:
                break;
            }
        };
    };
    /**
     * Written by onCommand on the push path and read in handleMessage; it stays null until the
     * first matching push arrives.
     */
    private DeviceStatusBean deviceStatusBean;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equip_setting);
        // Registered before anything else so pushes for this device reach onCommand while the
        // screen is open; it is unregistered in onDestroy.
        EventDispatcher.getInstance().registerOnPushListener(this,true);

        uuid=this.getIntent().getStringExtra("uuid");
        model=this.getIntent().getStringExtra("model");
        color=this.getIntent().getStringExtra("color");
        nickname=this.getIntent().getStringExtra("nickname");

        // initView must run first because setView writes into the views it looks up.
        initView();
        setView();

    }
    @Override
    public void onCommand(String command) {
        try {
            //推送数据解析
            String jsonString = JSON.parseObject(command).getString("params");
            String method=JSON.parseObject(command).getString("method");
            if ("open.callback.unify.deviceStatusChange".equals(method)) {
                String uuidString = JSON.parseObject(jsonString).getString("uuid");
                //如果是当前设备的推送消息
                if (uuid.equals(uuidString)) {
                    String obj_data = JSON.parseObject(jsonString).getString("data");
                    //解析当前数据
                    deviceStatusBean=JSON.parseObject(obj_data, DeviceStatusBean.class);
                    BaseUtils.sendMessage(handler, GET_DEVICE_STATUS_SUCCESS_SET, obj_data);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public boolean filter(String command) {
        return true;
    }
    /**
     * Looks up all views, sets the fixed title and save label, and registers this activity as
     * click listener for back, save, calibrate, reverse and unbind.
     */
    private void initView() {
        actionbar_back = (LinearLayout) findViewById(R.id.actionbar_back);
        actionbar_back.setOnClickListener(this);
        actionbar_title = (TextView) findViewById(R.id.actionbar_title);
        actionbar_title.setText("设备设置");
        actionbar_right = (TextView) findViewById(R.id.actionbar_right);
        actionbar_right.setText("保存");
        actionbar_right.setOnClickListener(this);
        device_nickname = (EditText) findViewById(R.id.device_nickname);
        radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
        radiobtn_blue = (RadioButton) findViewById(R.id.radiobtn_blue);
        radiobtn_green = (RadioButton) findViewById(R.id.radiobtn_green);
        radiobtn_yellow = (RadioButton) findViewById(R.id.radiobtn_yellow);
        radiobtn_orange = (RadioButton) findViewById(R.id.radiobtn_orange);
        radiobtn_pink = (RadioButton) findViewById(R.id.radiobtn_pink);
        radiobtn_purple = (RadioButton) findViewById(R.id.radiobtn_purple);
        adjusting=(TextView) findViewById(R.id.adjusting);
        adjusting.setOnClickListener(this);
        turn=(TextView) findViewById(R.id.turn);
        turn.setOnClickListener(this);
        relieve=(TextView) findViewById(R.id.relieve);
        relieve.setOnClickListener(this);
    }

    /**
     * Fills the form from the intent values; the change listeners are attached only at the end, so
     * checking the stored color here does not trigger a remote color write.
     */
    private void setView() {
        if(!BaseUtils.isNullString(nickname)){
            // 設備昵稱
            device_nickname.setText(nickname);
            // Puts the cursor after the last character of the prefilled nickname.
            device_nickname.setSelection(nickname.length());
        }
        if(!BaseUtils.isNullString(color)){
            // Color is stored as text whose second underscore-separated part is the index written
            // by onCheckedChanged, e.g. "abc_3" gives split[1] = "3" and checks orange; an unknown
            // index leaves every button unchecked.
            String[] split = color.split("_");
            switch (split[1]) {
                case "0":
                    radiobtn_blue.setChecked(true);
                    break;
                case "1":
                    radiobtn_green.setChecked(true);
                    break;
                case "2":
                    radiobtn_yellow.setChecked(true);
                    break;
                case "3":
                    radiobtn_orange.setChecked(true);
                    break;
                case "4":
                    radiobtn_pink.setChecked(true);
                    break;
                case "5":
                    radiobtn_purple.setChecked(true);
                    break;

                default:
                    break;
            }
        }else{
            // 設置默認顏色
            radiobtn_blue.setChecked(true);
        }
        radiobtn_purple.setOnCheckedChangeListener(this);
        radiobtn_pink.setOnCheckedChangeListener(this);
        radiobtn_orange.setOnCheckedChangeListener(this);
        radiobtn_yellow.setOnCheckedChangeListener(this);
        radiobtn_green.setOnCheckedChangeListener(this);
        radiobtn_blue.setOnCheckedChangeListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.actionbar_back:
            finish();
            break;
        case R.id.actionbar_right:
            // 修改昵稱
            String deviceNicename = device_nickname.getText().toString().trim();
            if(!BaseUtils.isNullString(deviceNicename)){
                TransitoryRequest transitoryRequestCom = new TransitoryRequest();
                // The remote method name comes from a string resource; uuid and model identify the
                // device and nickName carries the new value.
                transitoryRequestCom.setMethod(getString(R.string.core_device_update_info));
                transitoryRequestCom.putParam("uuid", uuid);
                transitoryRequestCom.putParam("model", model);
                transitoryRequestCom.putParam("nickName",deviceNicename);
                ALinkBusinessEx bizCom = new ALinkBusinessEx();
                // Both callbacks only post a message code, and the handler does the toast, refresh
                // and finish.
                bizCom.request(transitoryRequestCom, new ALinkBusinessEx.IListener() {
                    @Override
                    public void onSuccess(TransitoryRequest transitoryRequest, TransitoryResponse transitoryResponse) {
                        Log.i("obj", "onSuccess");
                        BaseUtils.sendMessage(handler, ALTER_DEVICE_NICKNAME_SUCCESS, "");
                    }
                    @Override
                    public void onFailed(TransitoryRequest transitoryRequest, AError aError) {
                        Log.i("aError", "onFailed");
                        BaseUtils.sendMessage(handler, ALTER_DEVICE_NICKNAME_FAIL, "");
                    }
                });
            }else{
                BaseUtils.showShortToast(this, "请填写设备昵称");
            }
            break;
        case R.id.adjusting://校准
            // Sends CurtainOperation value "4"; both callbacks are empty, so the only feedback is
            // the toast raised when a later push reports value "5".
            DeviceManageUtils.setStatus(EquipmentSetActivity.this,uuid, "{\"CurtainOperation\":{\"value\": \"4\"}}", new GetStatusCallBack() {
                @Override
                public void onSuccess(TransitoryRequest transitoryRequest, TransitoryResponse transitoryResponse) {
                }
                @Override
                public void onFailure(TransitoryRequest transitoryRequest, AError aError) {
                }
            });
            break;
        case R.id.turn://换向
            // Sends SetDirection value "1" and reports the outcome with a toast directly from the
            // callback, not through the handler.
            DeviceManageUtils.setStatus(EquipmentSetActivity.this,uuid, "{\"SetDirection\":{\"value\": \"1\"}}", new GetStatusCallBack() {
                @Override
                public void onSuccess(TransitoryRequest transitoryRequest, TransitoryResponse transitoryResponse) {
                    BaseUtils.showWhiteShortToast(EquipmentSetActivity.this, "电机已换向", R.drawable.successful);
                }
                @Override
                public void onFailure(TransitoryRequest transitoryRequest, AError aError) {
                    BaseUtils.showWhiteShortToast(EquipmentSetActivity.this, "电机换向失败", R.drawable.failed);
                }
            });
            break;
        case R.id.relieve:
            // Asks for confirmation before unbinding.
            CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
            customBuilder.setMessage("确定解绑吗？")
                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            toRelieve();
                        }
                    })

                    .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            CustomDialog create = customBuilder.create();
            create.show();
            break;
        default:
            break;
        }
    }
    /**
     * 解绑设备
     */
    private void toRelieve() {
        // Sends the unbind request for this uuid; the result is posted to the handler as
        // RELIEVE_SUCCESS or RELIEVE_FAIL.
        TransitoryRequest transitoryRequestRel = new TransitoryRequest();
        transitoryRequestRel.setMethod(getString(R.string.core_user_unbinddevice));
        transitoryRequestRel.putParam("uuid", uuid);
        ALinkBusinessEx bizRel = new ALinkBusinessEx();
        bizRel.request(transitoryRequestRel, new ALinkBusinessEx.IListener() {
            @Override
            public void onSuccess(TransitoryRequest transitoryRequest, TransitoryResponse transitoryResponse) {
                BaseUtils.sendMessage(handler, RELIEVE_SUCCESS, "");
            }
            @Override
            public void onFailed(TransitoryRequest transitoryRequest, AError aError) {
                BaseUtils.sendMessage(handler, RELIEVE_FAIL, "");
            }
        });
    }
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (compoundButton.getId()) {
        // Each case follows the same pattern: only a newly checked button writes private data,
        // with value uuid plus "_" plus its index (blue 0, green 1, yellow 2, orange 3, pink 4,
        // purple 5), matching what setView parses.
        case R.id.radiobtn_blue:

            if (isChecked) {
                DeviceManageUtils.setPrivateData(EquipmentSetActivity.this, uuid, uuid+"_0", new GetStatusCallBack() {
                    @Override
                    public void onSuccess(TransitoryRequest transitoryRequest, TransitoryResponse transitoryResponse) {
                        BaseUtils.sendMessage(handler, ALTER_DEVICE_COLOR_SUCCESS, "");
                    }
                    @Override
                    public void onFailure(TransitoryRequest transitoryRequest, AError aError) {
                        BaseUtils.sendMessage(handler, ALTER_DEVICE_COLOR_FAIL, "");
                    }
                });

            }
            // The refresh listeners are called right away, without waiting for the callback, and
            // also for the unchecked button, so one color switch can notify them twice.
            OnRefreshViewManager.getInstance().doOnRefreshPrivateViewListener();
            OnEquipmentRefreshManager.getInstance().doOnEquipRefreshListener();
            break;

        // Green writes index 1; same flow as blue.
        case R.id.radiobtn_green:

            if (isChecked) {
                DeviceManageUtils.setPrivateData(EquipmentSetActivity.this, uuid, uuid+"_1", new GetStatusCallBack() {
                    @Override
                    public void onSuccess(TransitoryRequest transitoryRequest, TransitoryResponse transitoryResponse) {
                        BaseUtils.sendMessage(handler, ALTER_DEVICE_COLOR_SUCCESS, "");
                    }
                    @Override
                    public void onFailure(TransitoryRequest transitoryRequest, AError aError) {
                        BaseUtils.sendMessage(handler, ALTER_DEVICE_COLOR_FAIL, "");
                    }
                });

            }
            OnRefreshViewManager.getInstance().doOnRefreshPrivateViewListener();
            OnEquipmentRefreshManager.getInstance().doOnEquipRefreshListener();
            break;

        // Yellow writes index 2; same flow as blue.
        case R.id.radiobtn_yellow:

            if (isChecked) {
                DeviceManageUtils.setPrivateData(EquipmentSetActivity.this, uuid, uuid+"_2", new GetStatusCallBack() {
                    @Override
                    public void onSuccess(TransitoryRequest transitoryRequest, TransitoryResponse transitoryResponse) {
                        BaseUtils.sendMessage(handler, ALTER_DEVICE_COLOR_SUCCESS, "");
                    }
                    @Override
                    public void onFailure(TransitoryRequest transitoryRequest, AError aError) {
                        BaseUtils.sendMessage(handler, ALTER_DEVICE_COLOR_FAIL, "");
                    }
                });
            }
            OnRefreshViewManager.getInstance().doOnRefreshPrivateViewListener();
            OnEquipmentRefreshManager.getInstance().doOnEquipRefreshListener();
            break;

        // Orange writes index 3; same flow as blue.
        case R.id.radiobtn_orange:

            if (isChecked) {
                DeviceManageUtils.setPrivateData(EquipmentSetActivity.this, uuid, uuid+"_3", new GetStatusCallBack() {
                    @Override
                    public void onSuccess(TransitoryRequest transitoryRequest, TransitoryResponse transitoryResponse) {
                        BaseUtils.sendMessage(handler, ALTER_DEVICE_COLOR_SUCCESS, "");
                    }
                    @Override
                    public void onFailure(TransitoryRequest transitoryRequest, AError aError) {
                        BaseUtils.sendMessage(handler, ALTER_DEVICE_COLOR_FAIL, "");
                    }
                });
            }
            OnRefreshViewManager.getInstance().doOnRefreshPrivateViewListener();
            OnEquipmentRefreshManager.getInstance().doOnEquipRefreshListener();
            break;

        // Pink writes index 4; same flow as blue.
        case R.id.radiobtn_pink:

            if (isChecked) {
                DeviceManageUtils.setPrivateData(EquipmentSetActivity.this, uuid, uuid+"_4", new GetStatusCallBack() {
                    @Override
                    public void onSuccess(TransitoryRequest transitoryRequest, TransitoryResponse transitoryResponse) {
                        BaseUtils.sendMessage(handler, ALTER_DEVICE_COLOR_SUCCESS, "");
                    }
                    @Override
                    public void onFailure(TransitoryRequest transitoryRequest, AError aError) {
                        BaseUtils.sendMessage(handler, ALTER_DEVICE_COLOR_FAIL, "");
                    }
                });
            }
            OnRefreshViewManager.getInstance().doOnRefreshPrivateViewListener();
            OnEquipmentRefreshManager.getInstance().doOnEquipRefreshListener();
            break;

        // Purple writes index 5; same flow as blue.
        case R.id.radiobtn_purple:

            if (isChecked) {
                DeviceManageUtils.setPrivateData(EquipmentSetActivity.this, uuid, uuid+"_5", new GetStatusCallBack() {
                    @Override
                    public void onSuccess(TransitoryRequest transitoryRequest, TransitoryResponse transitoryResponse) {
                        BaseUtils.sendMessage(handler, ALTER_DEVICE_COLOR_SUCCESS, "");
                    }
                    @Override
                    public void onFailure(TransitoryRequest transitoryRequest, AError aError) {
                        BaseUtils.sendMessage(handler, ALTER_DEVICE_COLOR_FAIL, "");
                    }
                });

            }
            OnRefreshViewManager.getInstance().doOnRefreshPrivateViewListener();
            OnEquipmentRefreshManager.getInstance().doOnEquipRefreshListener();
            break;

        // Views other than the six color buttons are ignored.
        default:
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so pushes stop reaching this closed activity and
        // its handler.
        EventDispatcher.getInstance().unregisterOnPushListener(this);
    }

}
