/*
 * Edits the user's nickname. The current nickname arrives as an intent extra and pre-fills the
 * field, and tapping the right action-bar item sends the trimmed text through Fog with the token
 * kept in shared preferences. The callback parses the reply into userInfoBean and posts a success
 * or failure code to handler. On success the handler notifies slide-refresh listeners, returns the
 * server's nickname to the caller under result code 500, and closes the screen.
 */
package com.solmeno.dooyaandroid.activity.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solmeno.dooyaandroid.R;
import com.solmeno.dooyaandroid.entity.bean.UserInfoBean;
import com.solmeno.dooyaandroid.framework.BaseActivity;
import com.solmeno.dooyaandroid.listener.manager.OnSlideRefreshManager;
import com.solmeno.dooyaandroid.utils.BaseUtils;
import com.solmeno.dooyaandroid.utils.SharedPrefsUtil;

import io.synevia.sdk.fog.api.Fog;
import io.synevia.sdk.fog.callback.FogCallBack;

public class AlterNicknameActivity extends BaseActivity implements View.OnClickListener {
    private SharedPrefsUtil sph;
    private Fog fog;
    private String token;
    private String nickname;
    private UserInfoBean userInfoBean;
    private LinearLayout actionbar_back;
    private TextView actionbar_title;
    private TextView actionbar_right;
    private EditText username;

    private static final int ALTER_NICKNAME_SUCCESS = 100;
    private static final int ALTER_NICKNAME_FAIL = 200;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alter_nickname);

        fog = new Fog();
        sph = new SharedPrefsUtil(this);
        // Read once at creation from share_data. If no token is stored it is null and is sent as
        // is.
        token = sph.getValue("share_data", "mToken", null);
        nickname = getIntent().getStringExtra("nickname");

        initView();
    }

    private void initView() {
        actionbar_back = (LinearLayout) findViewById(R.id.actionbar_back);
        actionbar_back.setOnClickListener(this);

        actionbar_title = (TextView) findViewById(R.id.actionbar_title);
        actionbar_title.setText("用户设置");

        actionbar_right = (TextView) findViewById(R.id.actionbar_right);
        actionbar_right.setText("完成");
        actionbar_right.setOnClickListener(this);

        username = (EditText) findViewById(R.id.username);

        // Pre-fills the field only when a nickname was passed, placing the cursor after its last
        // character.
        if (BaseUtils.isNotNull(nickname)) {
            username.setText(nickname);
            username.setSelection(nickname.length());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;

            case R.id.actionbar_right:
                toAlterNickname();
                break;

            default:
                break;
        }
    }

    private void toAlterNickname() {
        // Whitespace-only input trims to length 0 and is rejected with a toast before any request.
        // The trimmed text is what gets sent, so "  Tom " is saved as "Tom".
        if (username.getText().toString().trim().length() > 0) {
            fog.updateUserInfo(token, "nickname", username.getText().toString().trim(), new FogCallBack() {
                @Override
                public void onSuccess(String message) {
                    // The parsed bean is kept in a field because handler reads its data after the
                    // message arrives. A meta code of 0 is success; any other code fails.
                    userInfoBean = JSON.parseObject(message, UserInfoBean.class);

                    if (userInfoBean.getMeta().getCode() == 0) {
                        BaseUtils.sendMessage(handler, ALTER_NICKNAME_SUCCESS, "");
                    } else {
                        BaseUtils.sendMessage(handler, ALTER_NICKNAME_FAIL, "");
                    }
                }

                @Override
                public void onFailure(int code, String message) {
                    BaseUtils.sendMessage(handler, ALTER_NICKNAME_FAIL, "");
                }
            });
        } else {
            BaseUtils.showShortToast(AlterNicknameActivity.this, "请输入昵称");
        }
    }

    /**
     * Bound to the main thread's Looper when the activity is constructed, so the toast, setResult
     * and finish run there even if Fog calls back on another thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case ALTER_NICKNAME_SUCCESS:
                    BaseUtils.showShortToast(AlterNicknameActivity.this, "修改成功");
                    // The returned nickname comes from the server's reply, not from the typed
                    // text. The caller receives it as the nickname_intent extra with result code
                    // 500.
                    OnSlideRefreshManager.getInstance().doOnSlideRefreshListener();
                    Intent mIntent = new Intent();
                    mIntent.putExtra("nickname_intent", userInfoBean.getData().getNickname());
                    AlterNicknameActivity.this.setResult(500, mIntent);
                    finish();
                    break;

                case ALTER_NICKNAME_FAIL:
                    // On failure the screen stays open with the typed nickname, so the user can
                    // retry.
                    BaseUtils.showShortToast(AlterNicknameActivity.this, "修改失败");
                    break;

                default:
                    break;
            }
        }
    };
}
