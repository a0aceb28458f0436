/*
 * Lets the user rename a device. The trimmed text from device_name is sent together with the uuid
 * and model from the launching intent as an ALinkBusinessEx request, whose method name comes from
 * a string resource. The request callbacks only post a message code to handler, and handleMessage
 * does the UI work. On success it shows a toast, fires the equipment-refresh listeners, opens
 * ControlActivity with the uuid and finishes. On failure it only shows a toast, so the screen
 * stays open for another try. An empty name is rejected before any request is built.
 */
package com.solmeno.dooyaandroid.activity.equipment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.alink.business.alink.ALinkBusinessEx;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;
import com.solmeno.dooyaandroid.R;
import com.solmeno.dooyaandroid.framework.BaseActivity;
import com.solmeno.dooyaandroid.listener.manager.OnEquipmentRefreshManager;
import com.solmeno.dooyaandroid.utils.BaseUtils;

public class DeviceNameActivity extends BaseActivity implements View.OnClickListener{
	private LinearLayout actionbar_back;
	private TextView actionbar_title;
	private TextView actionbar_right;
	private EditText device_name;
	private String uuid;
	private String model;
	
	/**
	 * The two message codes only need to differ from each other; handleMessage switches on them
	 * and ignores any other value.
	 */
	private final static int ALTER_DEVICE_NICKNAME_SUCCESS=100;
	private final static int ALTER_DEVICE_NICKNAME_FAIL=200;
	
	/**
	 * Created on the thread that constructs the activity, so the toasts and activity starts in
	 * handleMessage run on that thread rather than in the SDK callback.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ALTER_DEVICE_NICKNAME_SUCCESS:
				BaseUtils.showShortToast(DeviceNameActivity.this, "修改成功");
				// Listeners are notified before this screen closes, so views that list equipment
				// can reload the new nickname.
				OnEquipmentRefreshManager.getInstance().doOnEquipRefreshListener();
				Intent intent=new Intent(DeviceNameActivity.this,ControlActivity.class);
				intent.putExtra("uuid", uuid);
				startActivity(intent);
				finish();
				break;
			case ALTER_DEVICE_NICKNAME_FAIL:
				BaseUtils.showShortToast(DeviceNameActivity.this, "修改失败");
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_name);
		
		uuid=getIntent().getStringExtra("uuid");
		model=getIntent().getStringExtra("model");
		
		initView();
	}

	private void initView() {
		actionbar_back=(LinearLayout) this.findViewById(R.id.actionbar_back);
		actionbar_back.setOnClickListener(this);
		
		actionbar_title=(TextView) this.findViewById(R.id.actionbar_title);
		actionbar_title.setText("更改名称");
		
		actionbar_right=(TextView) this.findViewById(R.id.actionbar_right);
		actionbar_right.setText("完成");
		actionbar_right.setOnClickListener(this);
		
		device_name=(EditText) this.findViewById(R.id.device_name);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back:
			this.finish();
			break;
		case R.id.actionbar_right:
			// Trimming makes whitespace-only input count as empty in the check below.
			final String deviceNicename=device_name.getText().toString().trim();
			// Each tap with a valid name builds and sends a new request; nothing here prevents
			// repeated taps from sending several requests.
			if(!BaseUtils.isNullString(deviceNicename)){//修改设备昵称并返回设备控制界面
				TransitoryRequest transitoryRequestCom = new TransitoryRequest();
				transitoryRequestCom.setMethod(this.getString(R.string.core_device_update_info));
				transitoryRequestCom.putParam("uuid", uuid);
				transitoryRequestCom.putParam("model", model);
				transitoryRequestCom.putParam("nickName", deviceNicename);
				ALinkBusinessEx bizCom = new ALinkBusinessEx();
				bizCom.request(transitoryRequestCom, new ALinkBusinessEx.IListener() {
					@Override
					public void onSuccess(TransitoryRequest transitoryRequest, TransitoryResponse result) {
						Log.i("obj",  "onSuccess");
						// The empty string is the message payload, which handleMessage never
						// reads; only the code matters.
						BaseUtils.sendMessage(handler, ALTER_DEVICE_NICKNAME_SUCCESS, "");
					}

					@Override
					public void onFailed(TransitoryRequest transitoryRequest, AError aError) {
						Log.i("aError", "onFailed");
						BaseUtils.sendMessage(handler, ALTER_DEVICE_NICKNAME_FAIL, "");
					}
				});
			}else{
				// No request is sent, and the screen stays open for the user to enter a name.
				BaseUtils.showShortToast(this, "请填写设备昵称");
			}
			break;

		default:
			break;
		}
	}

}
