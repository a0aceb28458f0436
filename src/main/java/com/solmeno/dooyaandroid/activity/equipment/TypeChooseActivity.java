/*
 * Lets the user pick a curtain type from a swipeable pager and then launches device configuration.
 * onCreate starts an asynchronous Volley GET whose JSON body is kept in the static configJson. The
 * Next button checks storage permission, either directly or through the permission callback, and
 * only then reads the configuration URL and navigates to it expecting a result. A successful
 * result notifies equipment-refresh listeners and hands the returned uuid and model to
 * AddCompleteActivity before this screen closes. Because configJson is static, a configuration
 * loaded by an earlier instance is still seen by later ones.
 */
package com.solmeno.dooyaandroid.activity.equipment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.page.pageroutor.ARouter;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.solmeno.dooyaandroid.R;
import com.solmeno.dooyaandroid.adapter.ViewPagerAdater;
import com.solmeno.dooyaandroid.framework.BaseActivity;
import com.solmeno.dooyaandroid.helper.ScaleTransformer;
import com.solmeno.dooyaandroid.listener.manager.OnEquipmentRefreshManager;
import com.solmeno.dooyaandroid.utils.BaseUtils;
import com.solmeno.dooyaandroid.views.SuccessDialog;

import java.util.ArrayList;
import java.util.List;

public class TypeChooseActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout actionbar_back;
    private TextView actionbar_title;
    private TextView actionbar_right;
    private ViewPager viewpager;
    private TextView next;
    /**
     * Created lazily in loadListData and stopped in onDestroy; it stays null until the first load.
     */
    private RequestQueue requestQueue = null;
    /**
     * Serves as the request code for the configuration page opened in startDeviceConfig and as a
     * message what value in the handler below, so onActivityResult and handleMessage both match on
     * this one number.
     */
    private static final int REQUEST_CODE_ADD_DEVICE = 0x90;
    /**
     * Static, so it outlives this activity and is shared by every instance. It stays null until
     * the first successful parse, and a parse failure leaves any earlier value in place.
     */
    private static JSONObject configJson = null;
    /**
     * Bound to the thread that constructs the activity. On a REQUEST_CODE_ADD_DEVICE message it
     * notifies refresh listeners and shows a SuccessDialog built from a fresh builder kept in sb.
     */
    private Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case REQUEST_CODE_ADD_DEVICE:
                    OnEquipmentRefreshManager.getInstance().doOnEquipRefreshListener();
                    sb= new SuccessDialog.Builder(TypeChooseActivity.this);
                    SuccessDialog successDialog =sb.create();
                    successDialog.show();
                    sb.setFigure(true);
                    break;
            }
        }
    };
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private SuccessDialog.Builder sb;
    /**
     * Order matters: onRequestPermissionsResult reads index 1, which is WRITE_EXTERNAL_STORAGE
     * here.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_type);
        // The config request starts before the views exist, and Volley delivers its response later
        // on the main thread, so Next can be tapped before configJson is filled.
        loadListData();
        initView();
        setView();
    }

    private void initView() {
        actionbar_back = findViewById(R.id.actionbar_back);
        actionbar_back.setOnClickListener(this);
        actionbar_title = findViewById(R.id.actionbar_title);
        actionbar_title.setText("设备设置");
        actionbar_right = findViewById(R.id.actionbar_right);
        actionbar_right.setText("完成");
        actionbar_right.setOnClickListener(this);
        viewpager = findViewById(R.id.viewpager);
        next = findViewById(R.id.next);
        next.setOnClickListener(this);

    }

    private void setView() {
        // The image list and the label list are paired by index, so both must keep the same length
        // and order; there are five entries in each here.
        List<Integer> list= new ArrayList<>();
        list.add(R.drawable.curtain_khl_choose);
        list.add(R.drawable.curtain_jl);
        list.add(R.drawable.curtain_byl);
        list.add(R.drawable.curtain_lml);
        list.add(R.drawable.curtain_czl);
        List<String> list_text= new ArrayList<>();
        list_text.add(getResources().getString(R.string.curtain_khl));
        list_text.add(getResources().getString(R.string.curtain_jl));
        list_text.add(getResources().getString(R.string.curtain_byl));
        list_text.add(getResources().getString(R.string.curtain_lml));
        list_text.add(getResources().getString(R.string.curtain_czl));
        ViewPagerAdater adater= new ViewPagerAdater(this,list,list_text);
        viewpager.setAdapter(adater);
        viewpager.setPageTransformer(false,new ScaleTransformer());
        // With five pages, a limit of 5 keeps every other page retained rather than recreated
        // while swiping.
        viewpager.setOffscreenPageLimit(5);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.actionbar_back:
                finish();
                break;
            // Done closes the screen the same way back does, without starting configuration.
            case R.id.actionbar_right:
                finish();
                break;
            case R.id.next:
                // Configuration starts from verifyStoragePermissions, either at once or after the
                // permission dialog.
                verifyStoragePermissions(this);
                break;
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case REQUEST_CODE_ADD_DEVICE:
                // A cancelled flow, or a result without an Intent, does nothing here and leaves
                // the screen open.
                if (resultCode == RESULT_OK && BaseUtils.isNotNull(data)) {
                    Log.d("result_mmm",data.getStringExtra("uuid"));
                    Log.d("result_mmm",data.getStringExtra("model"));
                    // Listeners are notified before the completion screen opens. This activity
                    // then finishes, so going back from AddCompleteActivity does not return to the
                    // type chooser.
                    OnEquipmentRefreshManager.getInstance().doOnEquipRefreshListener();
                    Intent intent =new Intent(this,AddCompleteActivity.class);
                    intent.putExtra("uuid",data.getStringExtra("uuid"));
                    intent.putExtra("model",data.getStringExtra("model"));
                    startActivity(intent);
                    finish();
                }
                break;
        }
    }

    private void startDeviceConfig() {
        // Example: if Next is tapped before the GET returns and no earlier instance loaded a
        // config, configJson is null and only the toast is shown. A config whose deviceConfigURL
        // is missing or empty takes the same path.
        if (configJson != null && (!TextUtils.isEmpty(configJson.getString("deviceConfigURL")))) {
            String url = configJson.getString("deviceConfigURL");
            Log.d("configJson_url",url);
            // The page is opened for a result with REQUEST_CODE_ADD_DEVICE, which routes its
            // outcome into onActivityResult.
            ARouter.navigateForResult(this, url, REQUEST_CODE_ADD_DEVICE);
        } else {
            BaseUtils.showShortToast(this,"配置获取失败或配置URL为空");
        }
    }
    private void loadListData() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        // A system property named alink.config.url replaces the built-in address when it is set.
        String url = System.getProperty("alink.config.url", "https://gaic.alicdn.com/tms/boneDemoConfig.json");
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A body that fastjson cannot parse shows the same failure toast as a
                            // network error.
                            configJson = JSON.parseObject(response);
                        } catch (Exception e) {
                            BaseUtils.showShortToast(TypeChooseActivity.this,"加载配置失败");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                BaseUtils.showShortToast(TypeChooseActivity.this,"加载配置失败");
            }
        });
        requestQueue.add(stringRequest);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the second entry, WRITE_EXTERNAL_STORAGE, decides. A denial, or an empty result
        // array from a cancelled request, does not start configuration.
        if (requestCode == REQUEST_EXTERNAL_STORAGE && grantResults.length > 1
                && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            startDeviceConfig();
        }
    }

    /**
     * Checks only the write permission. When it is missing, both storage permissions are requested
     * and the flow continues in onRequestPermissionsResult.
     */
    public void verifyStoragePermissions(Activity activity) {
        int permission = ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE,REQUEST_EXTERNAL_STORAGE);
        }else {
            startDeviceConfig();
        }
    }
}
