/*
 * Collects free-text feedback and submits it through Fog when the right action-bar item is tapped,
 * together with the username and token stored in shared preferences. The callback turns the server
 * reply into a success or failure code for handler. The handler shows a toast and closes the
 * screen only on success.
 */
package com.solmeno.dooyaandroid.activity.userinfo;

import android.os.Bundle;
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
import com.solmeno.dooyaandroid.framework.BaseActivity;
import com.solmeno.dooyaandroid.utils.BaseUtils;
import com.solmeno.dooyaandroid.utils.SharedPrefsUtil;

import io.synevia.sdk.fog.api.Fog;
import io.synevia.sdk.fog.callback.FogCallBack;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    private SharedPrefsUtil sph;
    private Fog fog;
    private String token;
    private LinearLayout actionbar_back;
    private TextView actionbar_title;
    private TextView actionbar_right;
    private EditText et_feedback;    //用户反馈内容
    private BaseBean baseBean;

    private static final int SEND_FEEDBACK_SUCCESS = 100;
    private static final int SEND_FEEDBACK_FAIL = 200;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        sph = new SharedPrefsUtil(this);
        fog = new Fog();

        initView();
    }

    private void initView() {
        actionbar_back = (LinearLayout) findViewById(R.id.actionbar_back);
        actionbar_back.setOnClickListener(this);

        actionbar_title = (TextView) findViewById(R.id.actionbar_title);
        actionbar_title.setText("用户反馈");

        actionbar_right = (TextView) findViewById(R.id.actionbar_right);
        actionbar_right.setText("完成");
        actionbar_right.setOnClickListener(this);

        et_feedback = (EditText) findViewById(R.id.et_feedback);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;

            case R.id.actionbar_right:
                // The token and username are read from share_data on each submit rather than at
                // creation, so values stored after this screen opened are used. Either is null
                // when nothing was stored.
                token = sph.getValue("share_data", "mToken", null);
                // The text is checked and sent untrimmed, exactly as typed.
                if (!BaseUtils.isNullString(et_feedback.getText().toString())) {
                    // Arguments are the stored username, the feedback text, two fixed "test"
                    // strings and the callback, with the token passed last.
                    fog.toFeedbackMessage(sph.getValue("share_data", "mUsername", null), et_feedback.getText().toString(), "test", "test", new FogCallBack() {
                        @Override
                        public void onSuccess(String message) {
                            Log.d("message", message);
                            baseBean = JSON.parseObject(message, BaseBean.class);
                            // A meta code of 0 is success. Any other code, and any transport
                            // failure, are reported the same way as SEND_FEEDBACK_FAIL.
                            if (baseBean.getMeta().getCode() == 0) {
                                BaseUtils.sendMessage(handler, SEND_FEEDBACK_SUCCESS, "");
                            } else {
                                BaseUtils.sendMessage(handler, SEND_FEEDBACK_FAIL, "");
                            }
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            BaseUtils.sendMessage(handler, SEND_FEEDBACK_FAIL, "");
                        }
                    }, token);
                } else {
                    BaseUtils.showShortToast(FeedbackActivity.this, "反馈信息不能为空");
                }
                break;

            default:
                break;
        }
    }

    /**
     * Bound to the main thread's Looper when the activity is constructed, so the toast and finish
     * run there whichever thread the Fog callback uses.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case SEND_FEEDBACK_SUCCESS:
                    BaseUtils.showShortToast(FeedbackActivity.this, "提交成功");
                    finish();
                    break;

                case SEND_FEEDBACK_FAIL:
                    // On failure the screen stays open and the typed feedback is kept, so it can
                    // be submitted again.
                    BaseUtils.showShortToast(FeedbackActivity.this, "提交失败");
                    break;

                default:
                    break;
            }
        }
    };
}
