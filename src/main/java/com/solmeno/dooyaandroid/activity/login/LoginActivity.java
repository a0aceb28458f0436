/*
 * Collects a username and password, stores them in shared preferences and starts the platform
 * login, then turns its asynchronous outcome into navigation or a toast. The login callback posts
 * LOGIN_SUCCESS or LOGIN_FAIL to the handler, so toasts and activity changes happen there rather
 * than in the callback. The static activity field exposes the current instance to other screens.
 * The forget-password link opens RegisterActivity with flag "1", which that screen treats as its
 * forgotten-password mode.
 */
package com.solmeno.dooyaandroid.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.aliyun.alink.business.login.IAlinkLoginCallback;
import com.solmeno.dooyaandroid.R;
import com.solmeno.dooyaandroid.activity.MainActivity;
import com.solmeno.dooyaandroid.framework.BaseActivity;
import com.solmeno.dooyaandroid.utils.BaseUtils;
import com.solmeno.dooyaandroid.utils.SharedPrefsUtil;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout actionbar_back;
    private TextView actionbar_title;
    private TextView actionbar_right;
    private TextView forget_password;
    private EditText et_username;
    private EditText et_password;
    private String username;
    private String password;
    /**
     * The two what values must differ, because both go through the same handler switch.
     */
    private static final  int LOGIN_FAIL = 0x10;
    private static final int LOGIN_SUCCESS = 0x11;
    private SharedPrefsUtil sph;
    /**
     * With "1", RegisterActivity titles itself as the forgotten-password screen; with "0", it
     * shows registration.
     */
    private String flag="1";
    /**
     * Set in onCreate and not cleared in this class, so it can still refer to this instance after
     * it finishes.
     */
    public static LoginActivity activity=null;
    private Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case LOGIN_SUCCESS:
                    BaseUtils.showShortToast(LoginActivity.this,"账号登录成功");
                    Intent intent =new Intent(LoginActivity.this,MainActivity.class);
                    startActivity(intent);
                    // The tab screen is finished when present, so it is not left underneath
                    // MainActivity after login.
                    if (MainTabActivity.activity != null) MainTabActivity.activity.finish();
                    finish();
                    break;
                case LOGIN_FAIL:
                    // msg.obj carries the error code as a string. Codes 20000, 10250 and 10251
                    // each get their own toast, and any other code falls to default, even though
                    // default is written first.
                    switch (msg.obj.toString()){
                        default:
                            BaseUtils.showShortToast(LoginActivity.this,"账号登录失败");
                            break;
                        case "20000":
                            BaseUtils.showShortToast(LoginActivity.this,"网络异常登录失败");
                            break;
                        case "10250":
                            BaseUtils.showShortToast(LoginActivity.this,"账号不存在");
                            break;
                        case "10251":
                            BaseUtils.showShortToast(LoginActivity.this,"密码输入错误");
                            break;
                    }
                    break;

            }
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        activity=this;
        sph= new SharedPrefsUtil(this);
        initView();
    }
    private void initView(){
        actionbar_back=findViewById(R.id.actionbar_back);
        actionbar_back.setOnClickListener(this);
        actionbar_title=findViewById(R.id.actionbar_title);
        actionbar_title.setText("登录");
        actionbar_right=findViewById(R.id.actionbar_right);
        actionbar_right.setText("完成");
        actionbar_right.setOnClickListener(this);
        et_username=findViewById(R.id.et_username);
        et_password=findViewById(R.id.et_password);
        forget_password=findViewById(R.id.forget_password);
        forget_password.setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            // The Done button, not a separate login button, submits the form.
            case R.id.actionbar_right:
                toMainPage();
                break;
            case R.id.forget_password:
                toForgetPassWordPage();
                break;
        }
    }
    private void toForgetPassWordPage() {
        Intent intent =new Intent(this,RegisterActivity.class);
        intent.putExtra("flag",flag);
        startActivity(intent);
    }
    private void toMainPage() {
        // Both fields are trimmed, so input made only of spaces counts as empty and is rejected
        // below.
        username=  et_username.getText().toString().trim();
        password= et_password.getText().toString().trim();
        if(username.length()>0){
            if(password.length()>0) {
                // Credentials are saved before login is attempted, so they are stored even when
                // the login later fails or is skipped because a session already exists.
                sph.putValue("share_data", "mUsername", username);
                sph.putValue("share_data", "mPassword", password);
               // With an active session, no login call is made and the screen stays open.
               if( AlinkLoginBusiness.getInstance().isLogin()){
                   BaseUtils.showShortToast(LoginActivity.this,"账号已登录");
               }else{
                   AlinkLoginBusiness.getInstance().login(LoginActivity.this, new IAlinkLoginCallback() {
                       @Override
                       public void onSuccess() {
                           // The callback does no UI work itself. It only forwards to the handler:
                           // an empty payload on success, and the numeric error code as a string
                           // on failure.
                           BaseUtils.sendMessage(handler,LOGIN_SUCCESS,"");
                       }

                       @Override
                       public void onFailure(int errCode, String s) {
                           BaseUtils.sendMessage(handler,LOGIN_FAIL,String.valueOf(errCode));
                       }
                   });
               }
            }else{
                BaseUtils.showShortToast(this,"密码不能为空");
            }
        }else{
            BaseUtils.showShortToast(this,"手机号或用户名不能为空");
        }
    }
}
