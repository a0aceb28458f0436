/**
 * Stand-in for the Alink SDK's device provisioning pages (not the real SDK): binds a new curtain
 * to the signed-in user in the in-memory Alink cloud (ALinkBusinessEx) and returns RESULT_OK with
 * extras "uuid" and "model" (the URL's model query parameter). With nobody signed in it returns
 * RESULT_CANCELED.
 */
package com.aliyun.alink.page.pageroutor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.aliyun.alink.business.alink.ALinkBusinessEx;
import com.aliyun.alink.business.login.AlinkLoginBusiness;

import java.util.UUID;

public class DeviceBindActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("正在添加设备");
        setContentView(text);

        if (!AlinkLoginBusiness.getInstance().isLogin()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        String url = getIntent().getStringExtra("url");
        String model = Uri.parse(url).getQueryParameter("model");
        String uuid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        ALinkBusinessEx.bindDevice(AlinkLoginBusiness.getInstance().getUserID(), uuid, model);

        Intent data = new Intent();
        data.putExtra("uuid", uuid);
        data.putExtra("model", model);
        setResult(RESULT_OK, data);
        finish();
    }
}
