package com.solmeno.dooyaandroid.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solmeno.dooyaandroid.R;
import com.solmeno.dooyaandroid.framework.BaseActivity;

/**
 * The signed-out entry screen: 登录 opens LoginActivity, 注册 opens RegisterActivity with flag
 * "0". The screens reached from here finish it through the static field once the user is in.
 */
public class MainTabActivity extends BaseActivity implements View.OnClickListener {

    public static MainTabActivity activity;

    private TextView tab_login;
    private TextView tab_register;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);
        activity = this;
        initView();
    }

    private void initView() {
        tab_login = (TextView) findViewById(R.id.tab_login);
        tab_login.setOnClickListener(this);
        tab_register = (TextView) findViewById(R.id.tab_register);
        tab_register.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tab_login:
                Intent loginIntent = new Intent(this, LoginActivity.class);
                startActivity(loginIntent);
                break;
            case R.id.tab_register:
                // Flag "0" is registration; LoginActivity sends "1" for a forgotten password.
                Intent registerIntent = new Intent(this, RegisterActivity.class);
                registerIntent.putExtra("flag", "0");
                startActivity(registerIntent);
                break;
        }
    }
}
