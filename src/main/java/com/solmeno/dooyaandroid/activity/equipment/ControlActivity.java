/*
 * Shows one curtain device, picked by the "uuid" intent extra, and lets the user send it open,
 * pause, close or position commands. ALink transitory requests fetch its stored private data,
 * status and details; each callback parses the response into a bean and posts a message to the
 * handler, which updates views on the thread that created it. Pushed deviceStatusChange events
 * from EventDispatcher take the same status path. Status and details are requested only after the
 * private data arrives. A draggable slider resizes view_left and view_right as two curtain halves,
 * using view bounds captured in onWindowFocusChanged, and releasing it sends a position
 * percentage.
 */
package com.solmeno.dooyaandroid.activity.equipment;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.business.alink.ALinkBusinessEx;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.persistentnet.EventDispatcher;
import com.aliyun.alink.sdk.net.anet.api.persistentnet.IOnPushListener;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;
import com.solmeno.dooyaandroid.R;
import com.solmeno.dooyaandroid.entity.bean.DeviceDetailsBean;
import com.solmeno.dooyaandroid.entity.bean.DeviceStatusBean;
import com.solmeno.dooyaandroid.entity.bean.PrivateDetailsBean;
import com.solmeno.dooyaandroid.framework.BaseActivity;
import com.solmeno.dooyaandroid.listener.GetStatusCallBack;
import com.solmeno.dooyaandroid.listener.OnRefreshViewListener;
import com.solmeno.dooyaandroid.listener.manager.OnRefreshViewManager;
import com.solmeno.dooyaandroid.utils.BaseUtils;
import com.solmeno.dooyaandroid.utils.CustomWhiteDialog;
import com.solmeno.dooyaandroid.utils.DeviceManageUtils;

/**
 * Acts as click and touch listener for its own views, as refresh listener for OnRefreshViewManager
 * and as push listener for EventDispatcher, so all of its inputs end in the same button, slider
 * and dialog updates.
 */
public class ControlActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, OnRefreshViewListener, IOnPushListener{
	private DeviceDetailsBean deviceDetailsBean;
	private PrivateDetailsBean privateDetailsBean;
	private DeviceStatusBean deviceStatusBean;
	private LinearLayout actionbar_back;
	private LinearLayout actionbar_set;
	private View content_view;
	private TextView actionbar_title;
	/**
	 * Assigned the newest instance in onCreate; being public and static, other code can reach the
	 * open screen through it.
	 */
	public static ControlActivity activity = null; 
	private ImageView open,pause,close;
	//底下拖动的滑块部分
	private RelativeLayout relative;
	private TextView slide_btn;
	private View view_top, view_left, view_right,view_transparency;
	/**
	 * Lets the pre-draw listener overwrite screenHeight only on its first pass, replacing the
	 * display height with the content view's measured height.
	 */
	private boolean hasMeasured = false;
	private int screenWidth;
	private String uuid;
	/**
	 * adjustingDialog is built lazily the first time operation value "3" arrives and is reused
	 * after that.
	 */
	private CustomWhiteDialog adjustSuccessDialog,adjustingDialog;
	
	/**
	 * Codes posted through BaseUtils.sendMessage. The handler acts only on the three success
	 * codes; failure codes fall to its default branch and change nothing on screen.
	 */
	private static final int GET_DEVICE_STATUS_SUCCESS = 100;
	private static final int GET_DEVICE_STATUS_FAIL = 200;
	private static final int GET_PRIVATE_DATA_SUCCESS = 300;
	private static final int GET_PRIVATE_DATA_FAIL = 400;
	private static final int GET_DETAILS_SUCCESS = 500;
	private static final int GET_DETAILS_FAIL = 600;
	/**
	 * Tag values kept on open, pause and close to mark the selected button. onClick sends a
	 * button's command only while that button's tag equals UNCHOOSE.
	 */
	private static final String HASCHOOSE ="hasChoose"; 
	private static final String UNCHOOSE = "unChoose";
	/**
	 * Set to 1 when an open or close command succeeds. The next refreshDeviceStatus still moves
	 * the slider, but resets this to 0 and skips the button and dialog update for that one status.
	 */
	private int flag = 0; 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_control);
		activity = this;
		// The second argument is passed as true. filter accepts every path, so onCommand does its
		// own filtering. The matching unregister is in onDestroy.
		EventDispatcher.getInstance().registerOnPushListener(this,true);
		// Through this registration, onRefresh reloads status and details, and onRefreshPrivate
		// reloads private data.
		OnRefreshViewManager.getInstance().setOnRefreshViewListener(this);
		uuid = getIntent().getStringExtra("uuid");
		initView();
		// Status and details are requested only from the GET_PRIVATE_DATA_SUCCESS branch of the
		// handler. If the private-data request fails, neither is loaded, and deviceStatusBean
		// stays null: open and close then send their command.
		loadPrivateData();
	}
	@Override
	public void onCommand(String commandString) {
		try {
			String s = JSON.parseObject(commandString).getString("params");
			if ("open.callback.unify.deviceStatusChange".equals(JSON.parseObject(commandString).getString("method"))) {
	    			if (uuid.equals(JSON.parseObject(s).getString("uuid"))) {
	    				String obj_data = JSON.parseObject(s).getString("data");
					deviceStatusBean = JSON.parseObject(obj_data, DeviceStatusBean.class);
	    				BaseUtils.sendMessage(handler,GET_DEVICE_STATUS_SUCCESS, obj_data);
	    			}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public boolean filter(String path) {
		return true;
	}
	
	/**
	 * Fires two independent asynchronous requests on one ALinkBusinessEx, for status and for
	 * details. Their callbacks can arrive in either order, and each posts its own message, so
	 * neither update waits for the other. It is called from the private-data success branch and
	 * from onRefresh.
	 */
	private void initData() {
		/**
		 * 获取遮光帘当前的状态
		 */
		TransitoryRequest transitoryRequest = new TransitoryRequest();
		transitoryRequest.setMethod(getString(R.string.core_device_get_status));
		transitoryRequest.putParam("uuid", uuid);
		ALinkBusinessEx biz = new ALinkBusinessEx();
		biz.request(transitoryRequest, new ALinkBusinessEx.IListener() {
			@Override
			public void onSuccess(TransitoryRequest transitoryRequest, TransitoryResponse transitoryResponse) {
				// The response object is serialized back to JSON, and its "data" field is read
				// from that text.
				String jsonString = JSON.toJSONString(transitoryResponse);
				Log.i("jsonString" , jsonString);
				String obj = JSON.parseObject(jsonString).getString("data");
				// The field is set on the callback's thread before posting. The handler renders
				// from its own parse of the same string.
				deviceStatusBean = JSON.parseObject(obj,DeviceStatusBean.class);
				BaseUtils.sendMessage(handler, GET_DEVICE_STATUS_SUCCESS, obj);
			}
			@Override
			public void onFailed(TransitoryRequest transitoryRequest, AError aError) {
				BaseUtils.sendMessage(handler, GET_DEVICE_STATUS_FAIL, "");
			}
		});
		/**
		 * 获取设备的信息
		 */
		TransitoryRequest transitoryRequestCom = new TransitoryRequest();
		transitoryRequestCom.setMethod(getString(R.string.core_device_getdetail));
		transitoryRequestCom.putParam("uuid", uuid);
		biz.request(transitoryRequestCom, new ALinkBusinessEx.IListener() {
			@Override
			public void onSuccess(TransitoryRequest transitoryRequest, TransitoryResponse transitoryResponse) {
					String jsonString = JSON.toJSONString(transitoryResponse);
					String obj = JSON.parseObject(jsonString).getString("data");
					Log.i("jsonString_detail" , obj);
					deviceDetailsBean = JSON.parseObject(obj,DeviceDetailsBean.class);
					// The payload is empty; the handler reads deviceDetailsBean directly.
					BaseUtils.sendMessage(handler, GET_DETAILS_SUCCESS, "");
			}
			@Override
			public void onFailed(TransitoryRequest transitoryRequest, AError aError) {
					Log.i("aError", "onFailed");
					BaseUtils.sendMessage(handler, GET_DETAILS_FAIL, "");
			}
		});
	}
	
	/**
	 * Looks up the user's private data, using the device uuid as the dataKey. Its success message
	 * applies the colour and then calls initData, so each onRefreshPrivate also reloads status and
	 * details.
	 */
	private void loadPrivateData(){
		TransitoryRequest transitoryRequestPri = new TransitoryRequest();
		transitoryRequestPri.setMethod(getString(R.string.uc_privatedata_get));
		transitoryRequestPri.putParam("dataKey", uuid);
		
		ALinkBusinessEx bizPri = new ALinkBusinessEx();
		bizPri.request(transitoryRequestPri, new ALinkBusinessEx.IListener() {
			@Override
			public void onSuccess(TransitoryRequest transitoryRequest, TransitoryResponse transitoryResponse) {
					String jsonString = JSON.toJSONString(transitoryResponse);
					Log.i("jsonString_private" , jsonString);
					String obj = JSON.parseObject(jsonString).getString("data");
					privateDetailsBean = JSON.parseObject(obj,PrivateDetailsBean.class);
					BaseUtils.sendMessage(handler, GET_PRIVATE_DATA_SUCCESS, "");
			}
			@Override
			public void onFailed(TransitoryRequest transitoryRequest, AError aError) {
					BaseUtils.sendMessage(handler, GET_PRIVATE_DATA_FAIL, "");
			}
		});
	}
	
	private void initView() {
		// The window's content view is measured in the pre-draw listener below, so screenHeight
		// ends up as the content height rather than the full display height.
		content_view = getWindow().findViewById(android.R.id.content);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		ViewTreeObserver vto_s = content_view.getViewTreeObserver();
		// The listener stays registered and runs before every draw. Returning true lets each draw
		// go ahead, and hasMeasured limits the write to the first pass.
		vto_s.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				if (!hasMeasured) {
					// 这里就可以拿到的实际高度了
					// 记录主内容的高度
					screenHeight = content_view.getMeasuredHeight();
					// 将标志位设置为true
					hasMeasured = true;
				}
				return true;
			}
		});
		
		actionbar_back = (LinearLayout) findViewById(R.id.actionbar_back);
		actionbar_back.setOnClickListener(this);
		actionbar_title = (TextView) findViewById(R.id.actionbar_title);
		actionbar_set = (LinearLayout) findViewById(R.id.actionbar_set);
		actionbar_set.setOnClickListener(this);
		relative = (RelativeLayout) findViewById(R.id.relative);
		slide_btn = (TextView) findViewById(R.id.slide_btn);
		// onTouch returns false, so the slider's own touch handling still receives every event
		// after the drag code runs.
		slide_btn.setOnTouchListener(this);
		slide_btn.setOnClickListener(this);
		view_top = findViewById(R.id.view_top);
		view_left = findViewById(R.id.view_left);
		view_right = findViewById(R.id.view_right);
		view_transparency = findViewById(R.id.view_transparency);
		open = (ImageView)findViewById(R.id.open);
		open.setOnClickListener(this);
		pause = (ImageView)findViewById(R.id.pause);
		pause.setOnClickListener(this);
		close = (ImageView)findViewById(R.id.close);
		close.setOnClickListener(this);
		// All three buttons start unselected, so the first press of any of them passes the tag
		// check in onClick.
		open.setBackgroundResource(R.drawable.device_open);
		open.setTag(UNCHOOSE);
		pause.setBackgroundResource(R.drawable.device_pause);
		pause.setTag(UNCHOOSE);
		close.setBackgroundResource(R.drawable.device_close);
		close.setTag(UNCHOOSE);
	}

	/**
	 * Picks the palette from the text after the first underscore of dataString: "x_3" gives
	 * orange, "x_9" falls to default blue, and an empty or null string also gives blue. The halves
	 * take the plain colour, and view_top's rounded background takes the matching _top colour.
	 */
	private void refreshCurtainColor(PrivateDetailsBean privateDetailsBean){
		// The cast assumes view_top's background is a GradientDrawable; setColor then recolours
		// that drawable in place.
		GradientDrawable background = (GradientDrawable) view_top.getBackground();
		if(!BaseUtils.isNullString(privateDetailsBean.getDataString())){
			switch (privateDetailsBean.getDataString().split("_")[1]) {
			case "0":
				view_left.setBackgroundResource(R.color.curtain_blue);
				view_right.setBackgroundResource(R.color.curtain_blue);
				background.setColor(ContextCompat.getColor(this,R.color.curtain_blue_top));
				break;
			case "1":
				view_left.setBackgroundResource(R.color.curtain_green);
				view_right.setBackgroundResource(R.color.curtain_green);
				background.setColor(ContextCompat.getColor(this,R.color.curtain_green_top));
				break;
			case "2":
				view_left.setBackgroundResource(R.color.curtain_yellow);
				view_right.setBackgroundResource(R.color.curtain_yellow);
				background.setColor(ContextCompat.getColor(this,R.color.curtain_yellow_top));
				break;
			case "3":
				view_left.setBackgroundResource(R.color.curtain_orange);
				view_right.setBackgroundResource(R.color.curtain_orange);
				background.setColor(ContextCompat.getColor(this,R.color.curtain_orange_top));
				break;
			case "4":
				view_left.setBackgroundResource(R.color.curtain_pink);
				view_right.setBackgroundResource(R.color.curtain_pink);
				background.setColor(ContextCompat.getColor(this,R.color.curtain_pink_top));
				break;
			case "5":
				view_left.setBackgroundResource(R.color.curtain_purple);
				view_right.setBackgroundResource(R.color.curtain_purple);
				background.setColor(ContextCompat.getColor(this,R.color.curtain_purple_top));
				break;
			default:
				view_left.setBackgroundResource(R.color.curtain_blue);
				view_right.setBackgroundResource(R.color.curtain_blue);
				background.setColor(ContextCompat.getColor(this,R.color.curtain_blue_top));
				break;
			}
		}else{
			view_left.setBackgroundResource(R.color.curtain_blue);
			view_right.setBackgroundResource(R.color.curtain_blue);
			background.setColor(ContextCompat.getColor(this,R.color.curtain_blue_top));
		}
	}
	
	private void refreshDeviceDetails(DeviceDetailsBean deviceDetailsBean){
		actionbar_title.setText(deviceDetailsBean.getNickName());
	}
	
	/**
	 * Inverts the reported position and places the views from the bounds saved in
	 * onWindowFocusChanged. For example, value "30" gives mCurtainPosition 70, and with t_width
	 * 600 the slider's left becomes 420. view_left then ends at l_left+420, and view_right starts
	 * at r_left+r_width-420. Buttons and dialogs are updated only when flag is 0.
	 */
	private void refreshDeviceStatus(DeviceStatusBean deviceStatusBean){
		int mCurtainPosition = 100-Integer.parseInt(deviceStatusBean.getCurtainPosition().getValue());//获取当前布的百分位
		slide_btn.layout(t_width *mCurtainPosition/ 100, v_top,t_width *mCurtainPosition/ 100 + v_width,v_bottom);
		view_left.layout(l_left,l_top,l_left+t_width *mCurtainPosition/ 100,l_bottom);
		view_right.layout(r_left+r_width-t_width *mCurtainPosition/ 100,r_top,r_right,r_bottom);
		if (flag == 1) { //处理App内控制，不需要在此写业务逻辑
			flag = 0;
		}else{
			// Operation "1" selects open and "2" selects close. "0" and any unknown value select
			// pause, and "3" selects pause and shows the calibrating dialog. Every branch except
			// "3" dismisses both dialogs, so the calibrating dialog stays up until a status with
			// another value arrives.
			switch (deviceStatusBean.getCurtainOperation().getValue()) {
			case "0":
				if(BaseUtils.isNotNull(adjustingDialog)){adjustingDialog.dismiss();}
				if(BaseUtils.isNotNull(adjustSuccessDialog)){adjustSuccessDialog.dismiss();}
				open.setBackgroundResource(R.drawable.device_open);
				open.setTag(UNCHOOSE);
				pause.setBackgroundResource(R.drawable.device_pause_choose);
				pause.setTag(HASCHOOSE);
				close.setBackgroundResource(R.drawable.device_close);
				close.setTag(UNCHOOSE);
				break;
			case "1":
				if(BaseUtils.isNotNull(adjustingDialog)){adjustingDialog.dismiss();}
				if(BaseUtils.isNotNull(adjustSuccessDialog)){adjustSuccessDialog.dismiss();}
				open.setBackgroundResource(R.drawable.device_open_choose);
				open.setTag(HASCHOOSE);
				pause.setBackgroundResource(R.drawable.device_pause);
				pause.setTag(UNCHOOSE);
				close.setBackgroundResource(R.drawable.device_close);
				close.setTag(UNCHOOSE);
				break;
			case "2":
				if(BaseUtils.isNotNull(adjustingDialog)){adjustingDialog.dismiss();}
				if(BaseUtils.isNotNull(adjustSuccessDialog)){adjustSuccessDialog.dismiss();}
				open.setBackgroundResource(R.drawable.device_open);
				open.setTag(UNCHOOSE);
				pause.setBackgroundResource(R.drawable.device_pause);
				pause.setTag(UNCHOOSE);
				close.setBackgroundResource(R.drawable.device_close_choose);
				close.setTag(HASCHOOSE);
				break;
			case "3":
				open.setBackgroundResource(R.drawable.device_open);
				open.setTag(UNCHOOSE);
				pause.setBackgroundResource(R.drawable.device_pause_choose);
				pause.setTag(HASCHOOSE);
				close.setBackgroundResource(R.drawable.device_close);
				close.setTag(UNCHOOSE);
				// An existing dialog is shown again. Otherwise one is built once and made
				// non-cancelable, so only a later status or toSettingPage can dismiss it.
				if(BaseUtils.isNotNull(adjustingDialog)){
					adjustingDialog.show();
				}else{
					if(BaseUtils.isNotNull(adjustSuccessDialog)){adjustSuccessDialog.dismiss();}
					CustomWhiteDialog.Builder customBuilder_ing = new CustomWhiteDialog.Builder(this);
	    				customBuilder_ing.setImage(R.drawable.successful);
	    				customBuilder_ing.setMessage("设备正在校准中");
	    				adjustingDialog = customBuilder_ing.create();
	    				adjustingDialog.setCanceledOnTouchOutside(false);
	    				adjustingDialog.setCancelable(false);
	    				adjustingDialog.show();
				}
				break;
			default:
				if(BaseUtils.isNotNull(adjustingDialog)){adjustingDialog.dismiss();}
				if(BaseUtils.isNotNull(adjustSuccessDialog)){adjustSuccessDialog.dismiss();}
				open.setBackgroundResource(R.drawable.device_open);
				open.setTag(UNCHOOSE);
				pause.setBackgroundResource(R.drawable.device_pause_choose);
				pause.setTag(HASCHOOSE);
				close.setBackgroundResource(R.drawable.device_close);
				close.setTag(UNCHOOSE);
				break;
			}
		}
		
	}
	
	/**
	 * Created during construction on the activity's thread, so handleMessage runs there and all
	 * view updates from network and push callbacks happen on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_DETAILS_SUCCESS:
				refreshDeviceDetails(deviceDetailsBean);
				break;
			case GET_DEVICE_STATUS_SUCCESS:
				// Parses msg.obj into a fresh bean, so the rendered state comes from the message
				// itself and not from whichever response last wrote deviceStatusBean.
				refreshDeviceStatus(JSON.parseObject(msg.obj.toString(),DeviceStatusBean.class));
				break;
			case GET_PRIVATE_DATA_SUCCESS:
				// Colour is applied before initData, which keeps the order: private data first,
				// then status and details.
				refreshCurtainColor(privateDetailsBean);
				initData();
				break;
			default:
				break;
			}
		} 			
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back:
			finish();
			break;
		case R.id.actionbar_set:
			toSettingPage();
			break;
		case R.id.open:
			//遮光帘已经完全展开,则不需要进行操作
			if(UNCHOOSE.equals(v.getTag())&&(BaseUtils.isNull(deviceStatusBean)||!"100".equals(deviceStatusBean.getCurtainPosition().getValue()))){
				
				DeviceManageUtils.setStatus(ControlActivity.this, uuid,"{\"CurtainOperation\":{\"value\": \"1\"}}",new GetStatusCallBack() { 
					@Override
					public void onSuccess(TransitoryRequest transitoryRequest, TransitoryResponse transitoryResponse) {
						// Marks this open as done here, so the next status update moves the slider
						// without reapplying buttons or dialogs.
						flag = 1;
						open.setBackgroundResource(R.drawable.device_open_choose);open.setTag(HASCHOOSE);
						pause.setBackgroundResource(R.drawable.device_pause);pause.setTag(UNCHOOSE);
						close.setBackgroundResource(R.drawable.device_close);close.setTag(UNCHOOSE);
					}
					@Override
					public void onFailure(TransitoryRequest transitoryRequest,AError aError) {
						BaseUtils.showShortToast(ControlActivity.this, "指令发送失败");
					}
				});
			}
			break;
		case R.id.pause:
			// Pause has no position check and does not set flag, so the next status update
			// reapplies the buttons from its operation value.
			if(UNCHOOSE.equals(v.getTag()))
			DeviceManageUtils.setStatus(ControlActivity.this, uuid,"{\"CurtainOperation\":{\"value\": \"0\"}}",new GetStatusCallBack() { 
				@Override
				public void onSuccess(TransitoryRequest transitoryRequest, TransitoryResponse transitoryResponse) {
					// These literals equal the values of UNCHOOSE and HASCHOOSE, so the tag checks
					// in onClick still match them.
					open.setBackgroundResource(R.drawable.device_open);open.setTag("unChoose");
					pause.setBackgroundResource(R.drawable.device_pause_choose);pause.setTag("hasChoose");
					close.setBackgroundResource(R.drawable.device_close);close.setTag("unChoose");
				}
				@Override
				public void onFailure(TransitoryRequest transitoryRequest,AError aError) {
					BaseUtils.showShortToast(ControlActivity.this, "指令发送失败");
				}
			});
			break;
		case R.id.close:
			// Sends close only when the button is not already selected and the curtain is not known
			// to be at position "0".
			if(UNCHOOSE.equals(v.getTag())&&(BaseUtils.isNull(deviceStatusBean)||!"0".equals(deviceStatusBean.getCurtainPosition().getValue()))){
				DeviceManageUtils.setStatus(ControlActivity.this, uuid,"{\"CurtainOperation\":{\"value\": \"2\"}}",new GetStatusCallBack() { 
					@Override
					public void onSuccess(TransitoryRequest transitoryRequest, TransitoryResponse transitoryResponse) {
						flag = 1;
						open.setBackgroundResource(R.drawable.device_open);open.setTag(UNCHOOSE);
						pause.setBackgroundResource(R.drawable.device_pause);pause.setTag(UNCHOOSE);
						close.setBackgroundResource(R.drawable.device_close_choose);close.setTag(HASCHOOSE);
					}
					@Override
					public void onFailure(TransitoryRequest transitoryRequest,AError aError) {
						BaseUtils.showShortToast(ControlActivity.this, "指令发送失败");
					}
				});
			}
			break;
		}
	}
	//	进入设置界面
	private void toSettingPage(){
		if(BaseUtils.isNotNull(adjustingDialog)){adjustingDialog.dismiss();}
		Intent intent = new Intent(this, EquipmentSetActivity.class);
			intent.putExtra("uuid", uuid);
			intent.putExtra("model", BaseUtils.isNull(deviceDetailsBean)?"":deviceDetailsBean.getModel());
			intent.putExtra("color",BaseUtils.isNull(privateDetailsBean)?"":privateDetailsBean.getDataString());
			intent.putExtra("nickname", BaseUtils.isNull(deviceDetailsBean)?"":deviceDetailsBean.getNickName());
			startActivity(intent);
	}
	
	private int screenHeight;
	/**
	 * Raw screen coordinates of the last touch event; each move is applied as the change since the
	 * previous event.
	 */
	int lastX, lastY;  
	/**
	 * The slider's left edge at ACTION_DOWN. It chooses the drag mode for the whole gesture:
	 * centre, left half or right half.
	 */
	int down_left;
	
	    /**
	     * Bounds of view_transparency, relative, slide_btn, view_left and view_right, read in
	     * onWindowFocusChanged and used by both the drag code and refreshDeviceStatus.
	     */
	    private int t_left, t_right, t_top, t_bottom,t_width,t_height;
	    private int a_left, a_right, a_top, a_bottom,a_width,a_height;
	    private int v_left, v_right, v_top, v_bottom,v_width,v_height;
	    private int l_left, l_right, l_top, l_bottom,l_width,l_height;
	    private int r_left, r_right, r_top, r_bottom,r_width,r_height;
	    
	    
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int ea = event.getAction();  
        switch (ea) {  
            case MotionEvent.ACTION_DOWN:  
                lastX = (int) event.getRawX();// 获取触摸事件触摸位置的原始X坐标  
                lastY = (int) event.getRawY();  
                down_left = slide_btn.getLeft();
                Log.d("kankan", lastX+"---"+lastY+"---"+down_left);
                break;  
            case MotionEvent.ACTION_MOVE:  
                int dx = (int) event.getRawX() - lastX;  
                int dy = (int) event.getRawY() - lastY;
                
                int left = v.getLeft() + dx;  
                int top = v.getTop() + dy;  
                int right = v.getRight() + dx;  
                int bottom = v.getBottom() + dy;  
                
                // Centre mode needs an exact match. With a_width 800 and v_width 80, down_left
                // must be exactly 360. Here the slider may move across the whole container.
                if(down_left == a_width/2-v_width/2){//从中间按下
                	 // 设置不能出界  
                    if (left < 0) {  
                        left = 0;  
                        right = left + v.getWidth();  
                    }  
                    
                    if (right > a_width) {  
                        right = a_width;  
                        left = right - v.getWidth();  
                    } 
                    
                    // Vertical movement is only clamped to the container while dragging; ACTION_UP
                    // puts the slider back at v_top.
                    if (top < 0) {  
                        top = 0;  
                        bottom = top + v.getHeight();  
                    }  
                    
                  
                    
                    if (bottom > a_height) {  
                        bottom = a_height;  
                        top = bottom - v.getHeight();  
                    }
                    
                    v.layout(left, top, right, bottom);
                    
                    /**
                     * 处理界面的伸缩
                     */
                   
                    if(v.getLeft()>=0&&v.getLeft()<=t_right-v_width/2){
                    	
                    	view_left.layout(l_left, l_top, right-v_width/2 , l_bottom);
                    	view_right.layout(t_right - v_width/2 - v.getLeft() + t_right, r_top,r_right,r_bottom);
                    }else{
                    	// Past that point the formulas swap: view_left ends at
                    	// 2*t_right-v_width/2-left, and view_right starts at the slider's centre.
                    	view_left.layout(l_left, l_top, t_right-(v.getLeft()-(t_right-v_width/2)), l_bottom);
                        view_right.layout(v_width/2+left, r_top,r_right,r_bottom);
                    }
                    
                    // Updating the reference point makes the next MOVE apply only the new change,
                    // not the total since ACTION_DOWN.
                    lastX = (int) event.getRawX();  
                    lastY = (int) event.getRawY();  
                    
                }else{//从最左边按下
                    // Left-half mode: started left of centre, the slider may not move past the
                    // centre position (right ≤ a_width/2+v_width/2).
                    if(down_left>=0&&down_left<a_width/2-v_width/2){
                        // 设置不能出界  
                        if (left < 0) {  
                            left = 0;  
                            right = left + v.getWidth();  
                        }  
                        
                        if (right > a_width/2+v_width/2) {  
                            right = a_width/2+v_width/2;  
                            left = right - v.getWidth();  
                        }  
                        
                        if (top < 0) {  
                            top = 0;  
                            bottom = top + v.getHeight();  
                        }  
                        
                      
                        
                        if (bottom > a_height) {  
                            bottom = a_height;  
                            top = bottom - v.getHeight();  
                        }
                        
                        v.layout(left, top, right, bottom);
                        
                        /**
                         * 处理界面的伸缩
                         */
                        view_left.layout(l_left, l_top, right-(v_width/2) , l_bottom);
                        view_right.layout(t_right - v_width/2 - v.getLeft() + t_right, r_top,r_right,r_bottom);
                        
                        
                        lastX = (int) event.getRawX();  
                        lastY = (int) event.getRawY();  
                    }else{//从最右边按下
                        // Right-half mode: started right of centre, up to a_width-v_width, the
                        // slider may not move left of the centre position.
                        if(down_left>a_width/2-v_width/2&&down_left<=a_width-v_width){
                            // 设置不能出界  
                            if (left < a_width/2-v_width/2) {  
                                left = a_width/2-v_width/2;  
                                right = left + v.getWidth();  
                            }  
                            
                            if (right > a_width) {  
                                right = a_width;  
                                left = right - v.getWidth();  
                            }  
                            
                            if (top < 0) {  
                                top = 0;  
                                bottom = top + v.getHeight();  
                            }  
                            
                          
                            
                            if (bottom > a_height) {  
                                bottom = a_height;  
                                top = bottom - v.getHeight();  
                            }
                            
                            v.layout(left, top, right, bottom);
                            /**
                             * 处理界面的伸缩
                             */
                            view_left.layout(l_left, l_top, t_right-(v.getLeft()-(t_right-v_width/2)), l_bottom);
                            view_right.layout(v_width/2+left, r_top,r_right,r_bottom);
                            
                            lastX = (int) event.getRawX();  
                            lastY = (int) event.getRawY();  
                            
                        }else{
                            // A start position outside every range moves the slider without
                            // clamping and leaves the curtain halves unchanged.
                            v.layout(left, top, right, bottom);  
                          
                            lastX = (int) event.getRawX();  
                            lastY = (int) event.getRawY();  
                        }
                    }
                }
                
                break;  
            case MotionEvent.ACTION_UP:  
                // Vertical bounds come from the slider's saved top and height; the horizontal
                // position is kept as dragged.
                int end_top = v_top;
                int end_bottom = v_top+v_height;
                /**
                 * 滑块恢复到原来的垂直位置
                 */
                int end_left = v.getLeft();
                int end_right = v.getLeft()+v_width;
                
                if(v.getTop()!=v_top){
                    v.layout(end_left, end_top, end_right,end_bottom);
                }
                // The distance of the slider from t_right-v_width/2, as an integer percentage of
                // the track width. Example: t_right 700, v_width 80, t_width 600, left 360 gives
                // |360-660|*100/600 = 50.
                int percent = Math.abs(v.getLeft()-(t_right-v_width/2))*100/t_width;
                Log.d("percent",""+percent);
                // onSuccess changes nothing; the screen moves again only when a later status
                // arrives.
                DeviceManageUtils.setStatus(ControlActivity.this, uuid,"{\"CurtainPosition\":{\"value\": \""+percent+"\"}}",new GetStatusCallBack() { 
    				@Override
    				public void onSuccess(TransitoryRequest transitoryRequest, TransitoryResponse transitoryResponse) {
    				}
    				@Override
    				public void onFailure(TransitoryRequest transitoryRequest,AError aError) {
    					BaseUtils.showShortToast(ControlActivity.this, "指令发送失败");
    				}
    			});
                break;  
          
        }   
          
        // Returning false does not consume the event, so the view's own touch handling still runs.
        return false;  
	}
	/**
	 * 页面加载后,初始化宽高信息
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		t_width = view_transparency.getWidth();
		t_height = view_transparency.getHeight();
		t_left = view_transparency.getLeft();
		t_right = view_transparency.getRight();
		t_top = view_transparency.getTop();
		t_bottom =view_transparency.getBottom();
		a_width = relative.getWidth();
		a_height = relative.getHeight();
		a_left = relative.getLeft();
		a_right = relative.getRight();
		a_top = relative.getTop();
		a_bottom = relative.getBottom();
		v_width = slide_btn.getWidth();
		v_height = slide_btn.getHeight();
		v_left = slide_btn.getLeft();
		v_right = slide_btn.getRight();
		v_top = slide_btn.getTop();
		v_bottom = slide_btn.getBottom();
		l_width = view_left.getWidth();
		l_height = view_left.getHeight();
		l_left = view_left.getLeft();
		l_right = view_left.getRight();
		l_top = view_left.getTop();
		l_bottom = view_left.getBottom();
		r_width = view_right.getWidth();
		r_height = view_right.getHeight();
		r_left = view_right.getLeft();
		r_right = view_right.getRight();
		r_top = view_right.getTop();
		r_bottom = view_right.getBottom();
		super.onWindowFocusChanged(hasFocus);
	}
	@Override
	public void onRefresh() {
		// Reloads status and details only; the colour stays as it is.
		initData();
	}
	@Override
	public void onRefreshPrivate() {
		// The private-data success branch also calls initData, so this refreshes everything.
		loadPrivateData();
	}
	
	
	
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        // 反注册
        EventDispatcher.getInstance().unregisterOnPushListener(this);
    }
}
