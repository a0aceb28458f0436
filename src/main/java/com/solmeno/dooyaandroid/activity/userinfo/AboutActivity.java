/*
 * Shows a screen with the app name from the string resources and the installed package's version
 * name, under an action bar titled 关于. The views are found once in onCreate. The back area of the
 * action bar is the only control, and it finishes the activity.
 */
package com.solmeno.dooyaandroid.activity.userinfo;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solmeno.dooyaandroid.R;
import com.solmeno.dooyaandroid.framework.BaseActivity;

/**
 * Shows the app's name and version. Back closes it.
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout actionbar_back;
    private TextView actionbar_title;
    private TextView about_name;
    private TextView about_version;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initView();
    }

    private void initView() {
        actionbar_back = (LinearLayout) findViewById(R.id.actionbar_back);
        actionbar_back.setOnClickListener(this);
        actionbar_title = (TextView) findViewById(R.id.actionbar_title);
        actionbar_title.setText("关于");

        about_name = (TextView) findViewById(R.id.about_name);
        about_name.setText(getString(R.string.app_name));
        about_version = (TextView) findViewById(R.id.about_version);
        // When the version cannot be read, getVersionName yields "", so the label shows just
        // "版本号：" with nothing after it rather than failing.
        about_version.setText("版本号：" + getVersionName());
    }

    /**
     * The versionName of this package, or "" when the package manager does not know it.
     */
    private String getVersionName() {
        try {
            // Flag 0 asks for the package's basic info only; versionName is read from it.
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The action bar back area is the only registered click target, so no other id reaches
            // this switch.
            case R.id.actionbar_back:
                finish();
                break;
        }
    }
}
