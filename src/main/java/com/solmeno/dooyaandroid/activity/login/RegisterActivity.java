/*
 * Drives the SMS verification step shared by registration and password recovery, with the mode
 * taken from the "flag" extra. Getting a code validates the phone number, locks the button behind
 * a one-minute countdown and asks the Fog client to send a code. Checking a code asks the same
 * client to verify it and, on success, opens SetPasswordActivity with the flag, the phone and the
 * returned token. Both client callbacks parse the JSON reply with fastjson and post a message to
 * the handler, which does the toasts and navigation.
 */
package com.solmeno.dooyaandroid.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solmeno.dooyaandroid.R;
import com.solmeno.dooyaandroid.entity.bean.BaseBean;
import com.solmeno.dooyaandroid.entity.bean.CheckCodeBean;
import com.solmeno.dooyaandroid.framework.BaseActivity;
import com.solmeno.dooyaandroid.utils.BaseUtils;
import com.solmeno.dooyaandroid.utils.RegularUtils;

import io.synevia.sdk.fog.api.Fog;
import io.synevia.sdk.fog.callback.FogCallBack;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout actionbar_back;
    private TextView actionbar_title;
    private TextView actionbar_right;
    private Fog fog;
    private TextView get_code;
    private EditText et_phone;
    private EditText et_code;
    private String etPhone;
    private String etCode;
    /**
     * Written by the verify callback just before CHECK_CODE_SUCCESS is posted and read by the
     * handler for the token, so that write must come before the message is sent.
     */
    private CheckCodeBean checkCodeBean;
    /**
     * 0x12C and 0x190 are 300 and 400, distinct from SEND_CODE_SUCCESS and SEND_CODE_FAIL (100 and
     * 200). All four share one switch, where a duplicate value would not compile.
     */
    private static final int CHECK_CODE_SUCCESS = 0X12C;
    private static final int CHECK_CODE_FAIL = 0X190;
    private BaseBean baseBean;
    private Handler handler= new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case SEND_CODE_SUCCESS:
                    BaseUtils.showShortToast(RegisterActivity.this,"发送成功");
                    break;
                case SEND_CODE_FAIL:
                    // The toast text comes either from the server reply's meta message or from the
                    // client's onFailure message.
                    BaseUtils.showShortToast(RegisterActivity.this,(String)msg.obj);
                    break;
                case CHECK_CODE_SUCCESS:
                    Intent intent =new Intent(RegisterActivity.this,SetPasswordActivity.class);
                    intent.putExtra("flag",flag);
                    intent.putExtra("phone",etPhone);
                    // The token is read from the latest verify reply stored in checkCodeBean.
                    intent.putExtra("token",checkCodeBean.getData().getToken());
                    startActivity(intent);
                    break;
                case CHECK_CODE_FAIL:
                    BaseUtils.showShortToast(RegisterActivity.this,"验证码有误，请重新输入");
                    break;
            }
        }
    };
    /**
     * Runs for 60,050 ms, with one tick per second. Example: the first tick sees about 60,050 ms
     * left. The int cast and the division give 60, and subtracting 1 shows 59. The arithmetic
     * finishes before the string concatenation.
     */
    CountDownTimer timer = new CountDownTimer(60*1000+50,1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Disabling on every tick keeps the button locked for the whole countdown, on top of
            // the disable already done in toGetCode.
            get_code.setEnabled(false);
            get_code.setText((int)millisUntilFinished/1000-1+"秒");

        }

        @Override
        public void onFinish() {
            // The button is re-enabled and relabeled only here, so even a failed send waits out
            // the countdown.
            get_code.setEnabled(true);
            get_code.setText(getResources().getString(R.string.get_verification_code));
        }
    };

    /**
     * These are compile-time constants, so the handler's switch above can use them even though
     * they are declared later.
     */
    private static final int SEND_CODE_SUCCESS =100 ;
    private static final int SEND_CODE_FAIL =200 ;
    private String flag;
    /**
     * Holds the latest instance for other screens; it is set in onCreate and not cleared in
     * onDestroy.
     */
    public static RegisterActivity activity=null;
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // The flag decides the title below: "0" gives registration and "1" gives forgotten
        // password. Any other value, or a missing extra, leaves the layout's title.
        flag= getIntent().getStringExtra("flag");
        activity=this;
        fog= new Fog();
        initView();
    }
    private void initView(){
        actionbar_back=findViewById(R.id.actionbar_back);
        actionbar_back.setOnClickListener(this);
        actionbar_title=findViewById(R.id.actionbar_title);

        if("0".equals(flag)){
            actionbar_title.setText("注册");
        }else if("1".equals(flag)){
            actionbar_title.setText("忘记密码");
        }
        actionbar_right=findViewById(R.id.actionbar_right);
        actionbar_right.setText("下一步");
        actionbar_right.setOnClickListener(this);
        get_code= findViewById(R.id.get_code);
        get_code.setOnClickListener(this);
        et_phone=findViewById(R.id.et_phone);
        et_code=findViewById(R.id.et_code);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.actionbar_right:
                toCheckCode();
                break;
            case R.id.get_code:
                toGetCode(view);
                break;
        }
    }

    private void toCheckCode() {
        etPhone=et_phone.getText().toString().trim();
        etCode=et_code.getText().toString().trim();
        // The phone must be non-empty and pass RegularUtils.isPhone before the code is checked for
        // emptiness, so a bad phone reports the phone error first.
        if(etPhone.length()>0&&RegularUtils.isPhone(etPhone)){
            if(etCode.length()>0){
                fog.checkVerifyCode(etPhone, etCode, "YOUR_FOG_APP_ID", new FogCallBack() {
                    @Override
                    public void onSuccess(String message) {
                        checkCodeBean = JSON.parseObject(message, CheckCodeBean.class);
                        // Only a meta code of 0 counts as success. Any other code, like a
                        // transport failure, gives the same wrong-code toast.
                        if(checkCodeBean.getMeta().getCode()==0){
                            BaseUtils.sendMessage(handler,CHECK_CODE_SUCCESS,"");
                        }else{
                            BaseUtils.sendMessage(handler,CHECK_CODE_FAIL,"");
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String message) {
                        BaseUtils.sendMessage(handler,CHECK_CODE_FAIL,"");
                    }
                });
            }else{
                BaseUtils.showShortToast(this,"请输入验证码");
            }
        }else{
            BaseUtils.showShortToast(this,"手机号格式不正常");
        }
    }

    private void toGetCode(View view) {
        if(et_phone.getText().length()>0&&RegularUtils.isPhone(et_phone.getText().toString().trim())){
            // The button is disabled before the request, so further taps cannot send another
            // request while the countdown runs.
            view.setEnabled(false);
            timer.start();
            fog.getVerifyCode(et_phone.getText().toString().trim(), "YOUR_FOG_APP_ID", new FogCallBack() {
                @Override
                public void onSuccess(String message) {
                    Log.d("message",message);
                    baseBean=JSON.parseObject(message, BaseBean.class);
                    Log.d("success",String.valueOf(baseBean.getMeta().getCode()));
                    if(baseBean.getMeta().getCode()==0){
                        BaseUtils.sendMessage(handler,SEND_CODE_SUCCESS,"");
                    }else{
                        // A non-zero meta code passes the server's message through to the toast.
                        BaseUtils.sendMessage(handler,SEND_CODE_FAIL,baseBean.getMeta().getMessage());
                    }
                }

                @Override
                public void onFailure(int errCode, String message) {
                    BaseUtils.sendMessage(handler,SEND_CODE_FAIL,message);
                }
            });
        }else{
            BaseUtils.showShortToast(this,"手机号格式不正常");
        }
    }
    @Override
    protected void onDestroy() {
        // Cancelling the timer stops further ticks from touching get_code after the activity is
        // gone.
        timer.cancel();
        super.onDestroy();
    }
}
