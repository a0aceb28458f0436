/*
 * Shows the confirmation screen after a device is added, using the uuid and model passed in the
 * launching intent. The model fills the success message and the device label. The right action-bar
 * button opens ControlActivity with the uuid, and tapping alter_name opens DeviceNameActivity with
 * both uuid and model. Both of these close this screen afterwards, while back simply closes it.
 */
package com.solmeno.dooyaandroid.activity.equipment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solmeno.dooyaandroid.R;
import com.solmeno.dooyaandroid.framework.BaseActivity;
import com.solmeno.dooyaandroid.utils.BaseUtils;

public class AddCompleteActivity extends BaseActivity implements View.OnClickListener{

	private LinearLayout actionbar_back;
	private TextView actionbar_title;
	private TextView actionbar_right;
	
	private TextView text_add;
	private TextView text_device;
	private TextView alter_name;
	
	private String uuid;
	private String model;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_complete);
		
		// Either extra may be null if the caller omitted it; uuid is forwarded unchecked to the
		// next screen.
		uuid=getIntent().getStringExtra("uuid");
		model=getIntent().getStringExtra("model");
		
		initView();
	}

	private void initView() {
		actionbar_back = (LinearLayout) findViewById(R.id.actionbar_back);
		actionbar_back.setOnClickListener(this);
		
		actionbar_title = (TextView) findViewById(R.id.actionbar_title);
		actionbar_title.setText("添加设备");
		
		actionbar_right = (TextView) findViewById(R.id.actionbar_right);
		actionbar_right.setText("完成");
		actionbar_right.setOnClickListener(this);
		
		text_add=(TextView) findViewById(R.id.text_add);
		text_device=(TextView) findViewById(R.id.text_device);
		alter_name=(TextView) findViewById(R.id.alter_name);
		alter_name.setOnClickListener(this);
		
		// When model is null or empty, both text views keep their layout defaults instead of
		// showing a partial message.
		if(!BaseUtils.isNullString(model)){
			text_add.setText("设备 "+model+" 添加成功");
			text_device.setText(model);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back:
			this.finish();
			break;
			
		case R.id.actionbar_right:
			Intent intent_control=new Intent(this,ControlActivity.class);
			intent_control.putExtra("uuid", uuid);
			startActivity(intent_control);
			// Finishing after starting the next screen removes this one from the back stack, so
			// back from the control screen skips it.
			this.finish();
			break;
			
		case R.id.alter_name:
			Intent intent = new Intent(this,DeviceNameActivity.class);
			intent.putExtra("uuid", uuid);
			intent.putExtra("model", model);
			startActivity(intent);
			// DeviceNameActivity opens ControlActivity itself after a successful rename, so this
			// screen is not needed again.
			this.finish();
			break;

		default:
			break;
		}
	}

}
