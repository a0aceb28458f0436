package com.solmeno.dooyaandroid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.aliyun.alink.business.login.IAlinkLoginCallback;
import com.solmeno.dooyaandroid.utils.SharedPrefsUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.synevia.sdk.fog.api.Fog;
import io.synevia.sdk.fog.callback.FogCallBack;
import stubs.cdn.CdnServer;
import stubs.fog.FogServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the stand-in servers of stubs/ (started once, on free
 * ports of 127.0.0.1, with the app's settings pointed at them). Each test signs up its own account,
 * so the stand-ins' state of other tests does not matter.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String APP_ID = "YOUR_FOG_APP_ID";
    protected static final String PASSWORD = "123456";
    protected static FogServer fogServer;
    private static CdnServer cdnServer;
    private static final Random random = new Random();

    @Before
    public void startServers() {
        if (fogServer == null) {
            fogServer = FogServer.start(0);
            cdnServer = CdnServer.start(0);
        }
        System.setProperty("fog.server.url", fogServer.url());
        System.setProperty("alink.config.url", cdnServer.configUrl());
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static SharedPrefsUtil prefs() {
        return new SharedPrefsUtil(context());
    }

    /** Runs the main looper over the given time. */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the main looper and the app's network threads run until the condition holds. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("condition not reached");
    }

    protected static void waitForToast(final String text) throws Exception {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(context(), screen));
    }

    /** The screen the activity asked to open, checked to be of the expected class. */
    protected static Intent nextIntent(Activity from, Class<? extends Activity> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Opens the screen the activity asked to open. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        return start(expected, nextIntent(from, expected));
    }

    /** Makes a fresh account through the Fog SDK, reading the code as the user reads the SMS. */
    protected static String signUp() throws Exception {
        String phone = "13" + (100000000 + random.nextInt(899999999));
        Fog fog = new Fog();
        call(cb -> fog.getVerifyCode(phone, APP_ID, cb));
        String body = call(cb -> fog.checkVerifyCode(phone, fogServer.lastSms(phone), APP_ID, cb));
        String token = com.alibaba.fastjson.JSON.parseObject(body).getJSONObject("data").getString("token");
        call(cb -> fog.resetPassword(PASSWORD, cb, token));
        return phone;
    }

    /** Signs up a fresh account and signs it in as LoginActivity does; returns the phone. */
    protected static String signIn() throws Exception {
        String phone = signUp();
        prefs().putValue("share_data", "mUsername", phone);
        prefs().putValue("share_data", "mPassword", PASSWORD);
        final CountDownLatch done = new CountDownLatch(1);
        AlinkLoginBusiness.getInstance().login(context(), new IAlinkLoginCallback() {
            @Override
            public void onSuccess() {
                done.countDown();
            }

            @Override
            public void onFailure(int code, String message) {
            }
        });
        assertTrue("login failed", done.await(10, TimeUnit.SECONDS));
        return phone;
    }

    protected interface FogCall {
        void send(FogCallBack callback);
    }

    /** Runs one Fog call and returns the reply body; fails on a transport failure. */
    protected static String call(FogCall fogCall) throws Exception {
        final String[] result = new String[2];
        final CountDownLatch done = new CountDownLatch(1);
        fogCall.send(new FogCallBack() {
            @Override
            public void onSuccess(String body) {
                result[0] = body;
                done.countDown();
            }

            @Override
            public void onFailure(int code, String message) {
                result[1] = code + " " + message;
                done.countDown();
            }
        });
        assertTrue("no reply", done.await(10, TimeUnit.SECONDS));
        assertEquals(null, result[1]);
        return result[0];
    }
}
