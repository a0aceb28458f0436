/*
 * Drives MainActivity for a freshly signed-in account. It covers the device list: the empty state,
 * a named curtain, a curtain bound only on DeviceBindActivity that shows after a pull-to-refresh,
 * and a row opening ControlActivity. It covers the side menu: user name and phone, back closing
 * the menu, its links and sign-out. It also checks that a nickname changed in
 * AlterNicknameActivity reaches the menu. Replies arrive on worker threads, so each check polls
 * with waitUntil.
 */
package com.solmeno.dooyaandroid.activity;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.aliyun.alink.page.pageroutor.DeviceBindActivity;
import com.solmeno.dooyaandroid.AppTestBase;
import com.solmeno.dooyaandroid.R;
import com.solmeno.dooyaandroid.activity.equipment.ControlActivity;
import com.solmeno.dooyaandroid.activity.login.MainTabActivity;
import com.solmeno.dooyaandroid.activity.userinfo.AboutActivity;
import com.solmeno.dooyaandroid.activity.userinfo.AlterNicknameActivity;
import com.solmeno.dooyaandroid.activity.userinfo.FeedbackActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import io.synevia.sdk.fog.api.Fog;

import static com.solmeno.dooyaandroid.activity.equipment.DeviceTest.named;
import static com.solmeno.dooyaandroid.activity.equipment.DeviceTest.row;
import static com.solmeno.dooyaandroid.activity.equipment.DeviceTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {

    @Test
    public void listShowsCurtainsReloadsOnPullAndOpensControl() throws Exception {
        signIn();
        MainActivity main = start(MainActivity.class);
        // The fresh account has no curtains yet, so the empty view must show before one is named.
        waitUntil(() -> main.findViewById(R.id.no_device).getVisibility() == View.VISIBLE);
        String named = named(main, "客厅", 3);
        // The expected row is the name, the online status and the orange curtain icon's resource
        // id.
        waitUntil(() -> ("客厅 设备在线 " + R.drawable.curtain_khl_orange).equals(row(main, 0)));
        assertEquals(View.GONE, main.findViewById(R.id.no_device).getVisibility());

        // A curtain bound on the provisioning page alone shows after pulling the list down.
        DeviceBindActivity page = start(DeviceBindActivity.class,
                new Intent(main, DeviceBindActivity.class).putExtra("url", "http://x/bind?model=M2"));
        // The provisioning page returns the new curtain's uuid in its result intent.
        String unnamed = shadowOf(page).getResultIntent().getStringExtra("uuid");
        idle(100);
        // Without a pull the list is not reloaded, so the second row stays absent.
        assertNull(row(main, 1));
        pull(main.findViewById(R.id.refresh_scroll));
        // Unnamed curtains show the cloud's display name ("窗帘" and the uuid's last four here).
        waitUntil(() -> ("窗帘" + unnamed.substring(28) + " 设备在线 " + R.drawable.curtain_khl_blue).equals(row(main, 1))
                && ("客厅 设备在线 " + R.drawable.curtain_khl_orange).equals(row(main, 0)));

        ListView list = main.findViewById(R.id.mListview);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Clicking row 0 must open ControlActivity for the curtain named first.
        assertEquals(named, nextIntent(main, ControlActivity.class).getStringExtra("uuid"));
    }

    @Test
    public void sideMenuShowsUserAndLeadsToItsScreens() throws Exception {
        String phone = signIn();
        // signIn's login stored the token under mToken.
        String token = prefs().getValue("share_data", "mToken", null);
        // The nickname is set on the server before MainActivity starts, so its first load must
        // show it.
        call(cb -> new Fog().updateUserInfo(token, "nickname", "小明", cb));
        MainActivity main = start(MainActivity.class);
        waitUntil(() -> "小明".equals(text(main, R.id.name)) && phone.equals(text(main, R.id.phone_number)));

        main.findViewById(R.id.re_menu).performClick();
        assertTrue(main.menu.isMenuShowing());
        main.onBackPressed();
        // Back with the menu open closes the menu and must not finish the activity.
        assertFalse(main.menu.isMenuShowing() || main.isFinishing());
        main.findViewById(R.id.re_menu).performClick();
        main.findViewById(R.id.re_my_home).performClick();
        assertFalse(main.menu.isMenuShowing());

        main.findViewById(R.id.re_feedback).performClick();
        nextIntent(main, FeedbackActivity.class);
        main.findViewById(R.id.re_about).performClick();
        nextIntent(main, AboutActivity.class);
        main.findViewById(R.id.re_service).performClick();
        // button_top in the service dialog leads to the dial screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_top).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400 000 0000", dial.getDataString());

        main.findViewById(R.id.re_quit).performClick();
        // negativeButton is the view CustomDialog wires to its negative listener; here it confirms
        // the sign-out.
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        // Sign-out must clear all four stored keys.
        for (String key : new String[]{"mUsername", "mPassword", "mToken", "mClientid"}) {
            assertNull(key, prefs().getValue("share_data", key, null));
        }
        assertFalse(AlinkLoginBusiness.getInstance().isLogin());
        // Signing out leads back to MainTabActivity and finishes the main screen.
        nextIntent(main, MainTabActivity.class);
        assertTrue(main.isFinishing());
    }

    @Test
    public void menuShowsNicknameChangedInProfile() throws Exception {
        String phone = signIn();
        MainActivity main = start(MainActivity.class);
        waitUntil(() -> phone.equals(text(main, R.id.phone_number)));
        // Started while main is still alive, so main must pick up the change without being
        // restarted.
        AlterNicknameActivity alter = start(AlterNicknameActivity.class);
        ((EditText) alter.findViewById(R.id.username)).setText("新名字");
        // actionbar_right submits the typed name.
        alter.findViewById(R.id.actionbar_right).performClick();
        waitUntil(() -> "新名字".equals(text(main, R.id.name)));
    }

    /** Drags the list down from the top and lets go, as a finger pulling to refresh. */
    private static void pull(View view) {
        // Every event uses the same timestamp. The finger goes down at y 10, moves in 30-pixel
        // steps from 30 to 600 (20 moves) and lifts at 600, a drag of 590 pixels.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 600; y += 30) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
    }
}
