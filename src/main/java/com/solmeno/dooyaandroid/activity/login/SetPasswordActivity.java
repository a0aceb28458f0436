/*
 * Lets the user choose a password, either to finish registration (flag "0") or to reset a
 * forgotten password (flag "1"), using the token, flag and phone passed in the launching intent.
 * Tapping the right action-bar item runs toComplete, which checks the two entries and sends the
 * reset request through Fog. On success it saves the phone and password to shared preferences and
 * then signs in through AlinkLoginBusiness. Every outcome becomes a message code that handler
 * turns into a toast and, by flag, the next screen: user info after registration, the main page
 * after a reset.
 */
package com.solmeno.dooyaandroid.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.aliyun.alink.business.login.IAlinkLoginCallback;
import com.solmeno.dooyaandroid.R;
import com.solmeno.dooyaandroid.activity.MainActivity;
import com.solmeno.dooyaandroid.activity.userinfo.UserInfoActivity;
import com.solmeno.dooyaandroid.entity.bean.BaseBean;
import com.solmeno.dooyaandroid.framework.BaseActivity;
import com.solmeno.dooyaandroid.utils.BaseUtils;
import com.solmeno.dooyaandroid.utils.SharedPrefsUtil;

import io.synevia.sdk.fog.api.Fog;
import io.synevia.sdk.fog.callback.FogCallBack;

public class SetPasswordActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set to the current instance in onCreate and reachable from any class without a reference to
     * this screen.
     */
    public static SetPasswordActivity activity = null;

    private SharedPrefsUtil sph;
    private Fog fog;
    private BaseBean baseBean;
    private String token;
    private String flag;    //判断是注册还是重置密码
    private String phone;   //手机号
    private LinearLayout actionbar_back;
    private TextView actionbar_title;
    private TextView actionbar_right;
    private EditText password;
    private EditText password_again;

    /**
     * Values for Message.what posted to handler, which switches on them to pick the toast and the
     * next screen.
     */
    private static final int CHANGE_PASSWORD_SUCCESS = 100;
    private static final int CHANGE_PASSWORD_FAIL = 200;
    private static final int LOGIN_FAIL = 300;
    private static final int LOGIN_SUCCESS = 400;
    private static final int ACCOUNT_HAS_LOGIN = 500;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);

        activity = this;
        sph = new SharedPrefsUtil(this);
        fog = new Fog();

        // Any of these extras may be null. A flag other than "0" or "1" leaves the title unset,
        // and the flag-dependent handler branches then show nothing and navigate nowhere.
        token = getIntent().getStringExtra("token");
        flag = getIntent().getStringExtra("flag");
        phone = getIntent().getStringExtra("phone");

        initView();
    }

    private void initView() {
        actionbar_back = (LinearLayout) findViewById(R.id.actionbar_back);
        actionbar_back.setOnClickListener(this);

        actionbar_title = (TextView) findViewById(R.id.actionbar_title);
        if ("0".equals(flag)) {
            actionbar_title.setText("密码设置");
        } else if ("1".equals(flag)) {
            actionbar_title.setText("重设密码");
        }

        actionbar_right = (TextView) findViewById(R.id.actionbar_right);
        // The right action-bar item serves as the submit button for the two password fields.
        actionbar_right.setText("下一步");
        actionbar_right.setOnClickListener(this);

        password = (EditText) findViewById(R.id.password);
        password_again = (EditText) findViewById(R.id.password_again);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_back:
                finish();
                break;

            case R.id.actionbar_right:
                toComplete();
                break;

            default:
                break;
        }
    }

    //跳转到个人资料设置界面
    private void toUserInfoPage() {
        Intent intent = new Intent(this, UserInfoActivity.class);
        // Only reached from the LOGIN_SUCCESS branch for registration, so the forwarded flag is
        // always "0" here.
        intent.putExtra("flag", flag);
        startActivity(intent);
    }

    //跳转到首页
    private void toMainPage() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishes whichever earlier login-flow screens still hold a static reference, then this
        // one, so the main page is left as the only screen of that flow.
        if (MainTabActivity.activity != null) MainTabActivity.activity.finish();
        if (LoginActivity.activity != null) LoginActivity.activity.finish();
        if (RegisterActivity.activity != null) RegisterActivity.activity.finish();
        finish();
    }

    //完成设置密码界面
    private void toComplete() {
        // Both entries are trimmed before they are compared, so "abc " and "abc" count as equal
        // and "abc" is what gets sent and saved. Entries that BaseUtils.isNullString flags are
        // rejected with a toast before any request is made.
        final String newPassword = password.getText().toString().trim();
        String againPassword = password_again.getText().toString().trim();

        if (!BaseUtils.isNullString(newPassword) && !BaseUtils.isNullString(againPassword)) {
            if (newPassword.equals(againPassword)) {
                //调用修改密码接口
                fog.resetPassword(againPassword, new FogCallBack() {
                    @Override
                    public void onSuccess(String message) {
                        Log.d("密码", message);
                        // A meta code of 0 means success. Any other code is reported as
                        // CHANGE_PASSWORD_FAIL, the same as a transport failure.
                        baseBean = JSON.parseObject(message, BaseBean.class);
                        if (baseBean.getMeta().getCode() == 0) {
                            // The phone and the new password are written under mUsername and
                            // mPassword in share_data before the login attempt, so they stay
                            // stored even if that login then fails.
                            sph.putValue("share_data", "mUsername", phone);
                            sph.putValue("share_data", "mPassword", newPassword);

                            // If an Alink session already exists, only the "already logged in"
                            // toast appears. The screen stays open, and neither the user-info nor
                            // the main-page path runs.
                            if (AlinkLoginBusiness.getInstance().isLogin()) {
                                BaseUtils.sendMessage(handler, ACCOUNT_HAS_LOGIN, "");
                            } else {

                                AlinkLoginBusiness.getInstance().login(SetPasswordActivity.this, new IAlinkLoginCallback() {
                                    @Override
                                    public void onSuccess() {
                                        BaseUtils.sendMessage(handler, LOGIN_SUCCESS, "");
                                    }

                                    @Override
                                    public void onFailure(int code, String errorMessage) {
                                        // The numeric error code travels as a string so the
                                        // handler can match it against "20000" during
                                        // registration.
                                        BaseUtils.sendMessage(handler, LOGIN_FAIL, String.valueOf(code));
                                    }
                                });
                            }
                        } else {
                            BaseUtils.sendMessage(handler, CHANGE_PASSWORD_FAIL, "");
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        BaseUtils.sendMessage(handler, CHANGE_PASSWORD_FAIL, "");
                    }
                }, token);
            } else {
                BaseUtils.showShortToast(this, "两次输入的密码不一致");
            }
        } else {
            BaseUtils.showShortToast(this, "请填写密码");
        }
    }

    /**
     * Created in a field initializer while the activity is built on the main thread, so it binds
     * to that Looper. Toasts and startActivity therefore run on the main thread, whatever thread
     * the Fog or Alink callbacks arrive on.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case CHANGE_PASSWORD_FAIL:
                    if ("0".equals(flag)) {
                        BaseUtils.showShortToast(SetPasswordActivity.this, "注册失败");
                    } else if ("1".equals(flag)) {
                        BaseUtils.showShortToast(SetPasswordActivity.this, "重设密码失败");
                    }
                    break;

                case LOGIN_FAIL:
                    if ("0".equals(flag)) {
                        // message.obj carries the login error code as a string. Only "20000" gets
                        // its own network-error text; every other code shows the generic
                        // registration failure.
                        switch (message.obj.toString()) {
                            case "20000":
                                BaseUtils.showShortToast(SetPasswordActivity.this, "网络异常注册失败");
                                break;

                            default:
                                BaseUtils.showShortToast(SetPasswordActivity.this, "注册失败");
                                break;
                        }
                    } else if ("1".equals(flag)) {
                        BaseUtils.showShortToast(SetPasswordActivity.this, "账号登录失败");
                    }
                    break;

                case LOGIN_SUCCESS:
                    if ("0".equals(flag)) {
                        BaseUtils.showShortToast(SetPasswordActivity.this, "注册成功");
                        toUserInfoPage();
                    } else if ("1".equals(flag)) {
                        BaseUtils.showShortToast(SetPasswordActivity.this, "重设密码成功");
                        toMainPage();
                    }
                    break;

                case ACCOUNT_HAS_LOGIN:
                    BaseUtils.showShortToast(SetPasswordActivity.this, "账号已登录");
                    break;

                default:
                    break;
            }
        }
    };
}
