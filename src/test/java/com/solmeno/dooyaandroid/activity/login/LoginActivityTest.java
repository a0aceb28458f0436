/*
 * Signs in through the tab screen and the login screen with an account made by signUp. The
 * refusals are checked in this order: empty username, empty password, unknown number, wrong
 * password. A successful sign-in must store a token and a client id in "share_data", start the
 * main screen, and close both the tab and login screens.
 */
package com.solmeno.dooyaandroid.activity.login;

import android.widget.EditText;

import com.solmeno.dooyaandroid.AppTestBase;
import com.solmeno.dooyaandroid.R;
import com.solmeno.dooyaandroid.activity.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class LoginActivityTest extends AppTestBase {

    @Test
    public void signsInWithUsernameAndPassword() throws Exception {
        String phone = signUp();
        MainTabActivity tab = start(MainTabActivity.class);
        tab.findViewById(R.id.tab_login).performClick();
        LoginActivity login = next(tab, LoginActivity.class);
        EditText username = login.findViewById(R.id.et_username);
        EditText password = login.findViewById(R.id.et_password);

        login.findViewById(R.id.actionbar_right).performClick();
        waitForToast("手机号或用户名不能为空");
        // This number has no account, so the check that follows is about the unknown-account
        // answer and not a format error.
        username.setText("13000000000");
        login.findViewById(R.id.actionbar_right).performClick();
        waitForToast("密码不能为空");
        password.setText(PASSWORD);
        login.findViewById(R.id.actionbar_right).performClick();
        waitForToast("账号不存在");
        username.setText(phone);
        // This is the right account with a password other than PASSWORD.
        password.setText("654321");
        login.findViewById(R.id.actionbar_right).performClick();
        waitForToast("密码输入错误");

        password.setText(PASSWORD);
        login.findViewById(R.id.actionbar_right).performClick();
        waitForToast("账号登录成功");
        assertNotNull(prefs().getValue("share_data", "mToken", null));
        assertNotNull(prefs().getValue("share_data", "mClientid", null));
        nextIntent(login, MainActivity.class);
        assertTrue(tab.isFinishing());
        assertTrue(login.isFinishing());
    }
}
