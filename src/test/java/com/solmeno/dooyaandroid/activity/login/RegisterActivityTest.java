/*
 * Covers sign-up and password reset, which share one path. RegisterActivity verifies a phone
 * number with the SMS code read back from fogServer, then SetPasswordActivity sets the password.
 * The flag extra, "0" for sign-up and "1" for reset in these tests, passes from the register
 * screen to the password screen and decides the exit: the profile screen after sign-up, the main
 * screen after a reset. verify and setPassword hold the steps both paths share.
 */
package com.solmeno.dooyaandroid.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.solmeno.dooyaandroid.AppTestBase;
import com.solmeno.dooyaandroid.R;
import com.solmeno.dooyaandroid.activity.MainActivity;
import com.solmeno.dooyaandroid.activity.userinfo.UserInfoActivity;
import com.solmeno.dooyaandroid.entity.bean.LoginBean;

import org.junit.Test;

import io.synevia.sdk.fog.api.Fog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterActivityTest extends AppTestBase {

    /** From RegisterActivity: phone, get code (counting down), the code from the SMS, 下一步. */
    private static SetPasswordActivity verify(RegisterActivity register, String phone, String flag) throws Exception {
        // The flag must already be on the register screen's intent, because verify checks that it
        // is passed on unchanged.
        assertEquals(flag, register.getIntent().getStringExtra("flag"));
        TextView getCode = register.findViewById(R.id.get_code);
        EditText phoneField = register.findViewById(R.id.et_phone);
        // Ten digits fail the phone format check, so no code is sent.
        phoneField.setText("1234567890");
        getCode.performClick();
        waitForToast("手机号格式不正常");
        phoneField.setText(phone);
        getCode.performClick();
        waitForToast("发送成功");
        // After a send the button is disabled and counts down from 59, one step per second of
        // idling.
        assertFalse(getCode.isEnabled());
        assertEquals("59秒", getCode.getText().toString());
        idle(1000);
        assertEquals("58秒", getCode.getText().toString());
        ((EditText) register.findViewById(R.id.et_code)).setText(fogServer.lastSms(phone));
        // The code typed is the last one fogServer recorded for this phone.
        register.findViewById(R.id.actionbar_right).performClick();
        // Moving on waits for the server's check of the code, so the test polls for the started
        // activity instead of reading it at once.
        waitUntil(() -> shadowOf(register).peekNextStartedActivity() != null);
        Intent next = nextIntent(register, SetPasswordActivity.class);
        assertEquals(phone, next.getStringExtra("phone"));
        assertEquals(flag, next.getStringExtra("flag"));
        assertNotNull(next.getStringExtra("token"));
        return start(SetPasswordActivity.class, next);
    }

    /**
     * Fills both password fields and submits; the two values may differ, to reach the mismatch
     * check.
     */
    private static void setPassword(Activity screen, String password, String again) {
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        ((EditText) screen.findViewById(R.id.password_again)).setText(again);
        screen.findViewById(R.id.actionbar_right).performClick();
    }

    @Test
    public void registersAndSignsIn() throws Exception {
        // The cast keeps the random part at most 899999998, so the sum stays a 9-digit number and
        // the phone has 11 digits starting with 13. A fresh number each run is unlikely to hit an
        // existing account.
        String phone = "13" + (100000000 + (int) (Math.random() * 899999999));
        MainTabActivity tab = start(MainTabActivity.class);
        tab.findViewById(R.id.tab_register).performClick();
        SetPasswordActivity set = verify(next(tab, RegisterActivity.class), phone, "0");
        setPassword(set, PASSWORD, "654321");
        waitForToast("两次输入的密码不一致");
        setPassword(set, PASSWORD, PASSWORD);
        waitForToast("注册成功");
        assertEquals("0", nextIntent(set, UserInfoActivity.class).getStringExtra("flag"));
        assertEquals(phone, prefs().getValue("share_data", "mUsername", null));
        assertNotNull(prefs().getValue("share_data", "mToken", null));
        // Sign-up also leaves the Alink login session open.
        assertTrue(AlinkLoginBusiness.getInstance().isLogin());
    }

    @Test
    public void wrongCodeIsRefusedAndTheRightOneGoesOn() throws Exception {
        String phone = "13" + (100000000 + (int) (Math.random() * 899999999));
        RegisterActivity register = start(RegisterActivity.class,
                new Intent(context(), RegisterActivity.class).putExtra("flag", "0"));
        ((EditText) register.findViewById(R.id.et_phone)).setText(phone);
        register.findViewById(R.id.get_code).performClick();
        waitForToast("发送成功");
        String sms = fogServer.lastSms(phone);
        ((EditText) register.findViewById(R.id.et_code)).setText("000000".equals(sms) ? "111111" : "000000");
        // Any code other than the one sent is used here: 000000, or 111111 if 000000 was the code
        // sent.
        register.findViewById(R.id.actionbar_right).performClick();
        waitForToast("验证码有误，请重新输入");
        // The wrong code starts nothing, and the same screen then accepts the right one.
        assertNull(shadowOf(register).peekNextStartedActivity());
        ((EditText) register.findViewById(R.id.et_code)).setText(sms);
        register.findViewById(R.id.actionbar_right).performClick();
        waitUntil(() -> shadowOf(register).peekNextStartedActivity() != null);
        nextIntent(register, SetPasswordActivity.class);
    }

    @Test
    public void resetsForgottenPassword() throws Exception {
        String phone = signUp();
        MainTabActivity tab = start(MainTabActivity.class);
        tab.findViewById(R.id.tab_login).performClick();
        LoginActivity login = next(tab, LoginActivity.class);
        login.findViewById(R.id.forget_password).performClick();
        RegisterActivity register = next(login, RegisterActivity.class);
        SetPasswordActivity set = verify(register, phone, "1");
        setPassword(set, "654321", "654321");
        waitForToast("重设密码成功");
        nextIntent(set, MainActivity.class);
        assertTrue(tab.isFinishing() && login.isFinishing() && register.isFinishing() && set.isFinishing());
        // The new password is checked straight against Fog, outside the app; meta code 0 is the
        // success answer the test expects.
        String body = call(cb -> new Fog().login(phone, "654321", APP_ID, cb));
        assertEquals(0, JSON.parseObject(body, LoginBean.class).getMeta().getCode());

        // Again, while the screens below were reclaimed by the system.
        prefs().putValue("share_data", "mClientid", null);
        // With the static references of the tab and login screens cleared, the reset cannot reach
        // those screens to finish them, yet it must still succeed and close its own screen.
        MainTabActivity.activity = null;
        LoginActivity.activity = null;
        // The register screen is started directly with flag "1", as the forgotten-password link
        // would start it.
        set = verify(start(RegisterActivity.class,
                new Intent(context(), RegisterActivity.class).putExtra("flag", "1")), phone, "1");
        setPassword(set, PASSWORD, PASSWORD);
        waitForToast("重设密码成功");
        assertTrue(set.isFinishing());
    }
}
