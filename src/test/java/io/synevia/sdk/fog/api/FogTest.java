/*
 * End-to-end tests of the Fog client against the test server and helpers inherited from
 * AppTestBase (call, signUp, fogServer, APP_ID, PASSWORD), checking the meta code or the data of
 * each JSON reply. The helper code pulls meta.code out of a reply body. The helper failure sends
 * one call with a callback that records every reply and asserts that exactly one onFailure
 * arrived. Account tests draw a random phone number per run, so each run starts from an account
 * without a password. One test points fog.server.url at a port nobody listens on to check how
 * transport errors reach the callback.
 */
package io.synevia.sdk.fog.api;

import com.alibaba.fastjson.JSON;
import com.solmeno.dooyaandroid.AppTestBase;
import com.solmeno.dooyaandroid.entity.bean.AreaMessageBean;
import com.solmeno.dooyaandroid.entity.bean.AreaProvinceBean;
import com.solmeno.dooyaandroid.entity.bean.BaseBean;
import com.solmeno.dooyaandroid.entity.bean.CheckCodeBean;
import com.solmeno.dooyaandroid.entity.bean.LoginBean;
import com.solmeno.dooyaandroid.entity.bean.UserInfoBean;

import org.junit.Test;

import java.net.ServerSocket;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.synevia.sdk.fog.callback.FogCallBack;
import io.synevia.sdk.fog.httputils.HttpSendParam;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class FogTest extends AppTestBase {
    private final Fog fog = new Fog();

    /**
     * Parses the body as BaseBean and returns its meta.code, for example 0 for a plain success.
     */
    private static int code(String body) {
        return JSON.parseObject(body, BaseBean.class).getMeta().getCode();
    }

    /** Runs a call that must reach onFailure, and nothing else after it; returns its code. */
    private static int failure(FogCall fogCall, boolean atOnce) throws Exception {
        // Thread-safe list because the callback may run on a worker thread while the test thread
        // reads the list.
        final List<Integer> codes = new CopyOnWriteArrayList<>();
        // One-element array so the anonymous callback can record which thread delivered the reply.
        final Thread[] worker = new Thread[1];
        final CountDownLatch done = new CountDownLatch(1);
        fogCall.send(new FogCallBack() {
            @Override
            public void onSuccess(String body) {
                // A success is recorded as code -1, so it counts as a reply and is then rejected
                // by the -1 assertion below.
                onFailure(-1, body);
            }

            @Override
            public void onFailure(int c, String message) {
                codes.add(c);
                worker[0] = Thread.currentThread();
                done.countDown();
            }
        });
        // With atOnce the wait is 0 seconds, which passes only if onFailure already ran inside
        // send itself.
        assertTrue("no reply", done.await(atOnce ? 0 : 10, TimeUnit.SECONDS));
        // A reply from another thread: wait up to 10 s for that thread to end, so any second
        // callback it makes is counted before the size check.
        if (worker[0] != Thread.currentThread()) {
            worker[0].join(10000);
        }
        assertEquals("replies", 1, codes.size());
        assertNotEquals("onSuccess reached", -1, (int) codes.get(0));
        return codes.get(0);
    }

    @Test
    public void accountCallsAndTheirErrors() throws Exception {
        // 100000000 plus an int in 0..899999998 gives nine digits, so the number is "13" followed
        // by 100000000..999999998, eleven digits in all.
        String phone = "13" + (100000000 + (int) (Math.random() * 899999999));
        assertEquals(0, code(call(cb -> fog.getVerifyCode(phone, APP_ID, cb))));
        String sms = fogServer.lastSms(phone);
        // Picks a code that is certain to differ from the one the server sent.
        String wrong = "000000".equals(sms) ? "111111" : "000000";
        assertEquals(400, failure(cb -> fog.checkVerifyCode(phone, wrong, APP_ID, cb), false));
        CheckCodeBean checked = JSON.parseObject(call(cb -> fog.checkVerifyCode(phone, sms, APP_ID, cb)), CheckCodeBean.class);
        assertEquals(0, checked.getMeta().getCode());
        // Before setPassword the account has no password and login answers 10250. Afterwards, a
        // wrong password answers 10251.
        assertEquals(10250, code(call(cb -> fog.login(phone, PASSWORD, APP_ID, cb))));
        // The token here is the one returned by checkVerifyCode, passed as the last argument.
        assertEquals(0, code(call(cb -> fog.setPassword(PASSWORD, cb, checked.getData().getToken()))));
        assertEquals(10251, code(call(cb -> fog.login(phone, "654321", APP_ID, cb))));

        LoginBean login = JSON.parseObject(call(cb -> fog.login(phone, PASSWORD, APP_ID, cb)), LoginBean.class);
        assertEquals(0, login.getMeta().getCode());
        assertNotNull(login.getData().getClientid());
        // A refresh must hand out a new token that differs from the login token and passes
        // checkToken.
        LoginBean refreshed = JSON.parseObject(call(cb -> fog.refreshToken(login.getData().getToken(), cb)), LoginBean.class);
        assertEquals(0, refreshed.getMeta().getCode());
        String token = refreshed.getData().getToken();
        assertNotEquals(login.getData().getToken(), token);
        assertEquals(0, code(call(cb -> fog.checkToken(token, cb))));
        assertNotEquals(0, code(call(cb -> fog.checkToken("unknown", cb))));
        assertNotEquals(0, code(call(cb -> fog.refreshToken("unknown", cb))));

        // After resetPassword the old PASSWORD is refused with 10251 and "654321" logs in.
        assertEquals(0, code(call(cb -> fog.resetPassword("654321", cb, token))));
        assertEquals(10251, code(call(cb -> fog.login(phone, PASSWORD, APP_ID, cb))));
        assertEquals(0, code(call(cb -> fog.login(phone, "654321", APP_ID, cb))));
    }

    @Test
    public void userInfoImageFeedbackAndAreas() throws Exception {
        String phone = signUp();
        String token = JSON.parseObject(call(cb -> fog.login(phone, PASSWORD, APP_ID, cb)), LoginBean.class).getData().getToken();
        UserInfoBean info = JSON.parseObject(call(cb -> fog.getUserInfo(token, cb)), UserInfoBean.class);
        assertEquals(phone, info.getData().getPhone());
        // A newly signed-up account has no nickname yet.
        assertNull(info.getData().getNickname());
        UserInfoBean updated = JSON.parseObject(call(cb -> fog.updateUserInfo(token, "nickname", "小窗", cb)), UserInfoBean.class);
        assertEquals("小窗", updated.getData().getNickname());
        // Reading the info again shows the update was stored, not only echoed back.
        assertEquals("小窗", JSON.parseObject(call(cb -> fog.getUserInfo(token, cb)), UserInfoBean.class).getData().getNickname());
        // An unknown token must end in onFailure with 401, not in a success body.
        assertEquals(401, failure(cb -> fog.getUserInfo("unknown", cb), false));

        // Ten bytes starting with the PNG signature, so the upload looks like an image.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 1};
        String uploaded = call(cb -> fog.uploadImg(Base64.getEncoder().encodeToString(png), cb));
        assertEquals(0, code(uploaded));
        String url = JSON.parseObject(uploaded).getJSONObject("data").getString("url");
        // Downloads the returned url and compares bytes, proving the server stored the
        // Base64-decoded data unchanged.
        assertArrayEquals(png, new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes());

        assertEquals(0, code(call(cb -> fog.toFeedbackMessage(phone, "窗帘不动", "test", "test", cb, token))));

        // The area reply nests provinces under message.districts[0].districts.
        List<AreaProvinceBean> provinces = JSON.parseObject(call(cb -> fog.getAreaInfo(cb)), AreaMessageBean.class)
                .getMessage().getDistricts().get(0).getDistricts();
        assertFalse(provinces.isEmpty());
        assertNotNull(provinces.get(0).getName());
        assertNotNull(provinces.get(0).getDistricts());
    }

    @Test
    public void failureOnTheWayReachesTheCallback() throws Exception {
        // Binding port 0 picks a free port. Closing the socket leaves a port that refuses
        // connections.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("fog.server.url", "http://127.0.0.1:" + closed.getLocalPort());
        // Each call must end in onFailure with code 20000 when the connection is refused.
        assertEquals(20000, failure(cb -> fog.getUserInfo("token", cb), false));
        assertEquals(20000, failure(cb -> fog.updateUserInfo("token", "nickname", "小窗", cb), false));
        assertEquals(20000, failure(cb -> fog.getAreaInfo(cb), false));
        assertEquals(20000, failure(cb -> fog.toFeedbackMessage("13000000000", "窗帘不动", "test", "test", cb, "token"), false));
        // Without a token.
        assertEquals(20000, failure(cb -> new HttpSendParam().doHttpGetOther(fogServer.url(), new LinkedHashMap<>(), cb), false));
    }

    @Test
    public void missingArgumentFailsAtOnceAndSendsNothing() throws Exception {
        String phone = "13" + (100000000 + (int) (Math.random() * 899999999));
        // An empty app id; atOnce requires the failure during send, before any request goes out.
        failure(cb -> fog.getVerifyCode(phone, "", cb), true);
        failure(cb -> fog.login(phone, null, APP_ID, cb), true);
        // No SMS was recorded for this number, so neither call reached the server.
        assertNull(fogServer.lastSms(phone));
    }
}
