/*
 * Takes a curtain device through the app from start to end: adding it through the type screen and
 * the bind page, naming it, driving it from the control screen, and changing colour, direction,
 * name and binding from the settings screen. It also checks the failure toasts once the Alink
 * session is gone. Each test signs in and starts MainActivity first. The public static helpers at
 * the end chain these steps: openAdd, then bind, then the rename in named, then control. Because
 * the type screen keeps its loaded config in a static field, openAdd and the failure test clear it
 * through reflection before the config is loaded again.
 */
package com.solmeno.dooyaandroid.activity.equipment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.aliyun.alink.page.pageroutor.DeviceBindActivity;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;
import com.solmeno.dooyaandroid.AppTestBase;
import com.solmeno.dooyaandroid.R;
import com.solmeno.dooyaandroid.activity.MainActivity;
import com.solmeno.dooyaandroid.listener.GetStatusCallBack;
import com.solmeno.dooyaandroid.utils.DeviceManageUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding, renaming, controlling and setting up curtains, against the Alink and CDN stand-ins. */
public class DeviceTest extends AppTestBase {

    @Test
    public void addShowsTypesProvisionsAndOpensControl() throws Exception {
        signIn();
        MainActivity main = start(MainActivity.class);
        TypeChooseActivity type = openAdd(main);
        assertEquals(5, ((ViewPager) type.findViewById(R.id.viewpager)).getAdapter().getCount());
        AddCompleteActivity done = bind(type);
        assertEquals("设备 CURTAIN_KHL 添加成功", text(done, R.id.text_add));
        String uuid = done.getIntent().getStringExtra("uuid");
        // The new row must show the default name, a fixed prefix plus the uuid from index 28 on,
        // then the online label and the blue curtain icon id; the list fills in later, so the
        // check is polled.
        waitUntil(() -> ("窗帘" + uuid.substring(28) + " 设备在线 " + R.drawable.curtain_khl_blue).equals(row(main, 0)));
        done.findViewById(R.id.actionbar_right).performClick();
        assertEquals(uuid, nextIntent(done, ControlActivity.class).getStringExtra("uuid"));
    }

    @Test
    public void renameIsSavedAndShownInListAndControl() throws Exception {
        signIn();
        MainActivity main = start(MainActivity.class);
        AddCompleteActivity done = bind(openAdd(main));
        done.findViewById(R.id.alter_name).performClick();
        DeviceNameActivity name = next(done, DeviceNameActivity.class);
        // Saving with the name field still empty is refused by a toast that can be read at once,
        // before any request.
        name.findViewById(R.id.actionbar_right).performClick();
        assertEquals("请填写设备昵称", ShadowToast.getTextOfLatestToast());
        ((EditText) name.findViewById(R.id.device_name)).setText(" 卧室 ");
        // The spaces typed around the name must be trimmed, since both the control title and the
        // home row are expected to show the bare name.
        name.findViewById(R.id.actionbar_right).performClick();
        waitUntil(name::isFinishing);
        ControlActivity control = next(name, ControlActivity.class);
        waitUntil(() -> "卧室".equals(text(control, R.id.actionbar_title))
                && ("卧室 设备在线 " + R.drawable.curtain_khl_blue).equals(row(main, 0)));
    }

    @Test
    public void controlSendsCommandsAndFollowsTheCurtain() throws Exception {
        signIn();
        MainActivity main = start(MainActivity.class);
        // named gives the curtain colour index 2, which the next check and the settings radio
        // button both expect to show as yellow; control returns only after the title and the
        // initial pause state are shown.
        ControlActivity c = control(main, named(main, "卧室", 2));
        assertEquals(color(c, R.color.curtain_yellow), ((ColorDrawable) c.findViewById(R.id.view_left).getBackground()).getColor());
        // A device gives the window focus after the first layout, before the network answers;
        // the stand-in answers at once, so the curtain is laid out again before the focus.
        c.findViewById(R.id.relative).requestLayout();
        idle(50);
        c.onWindowFocusChanged(true);
        View slider = c.findViewById(R.id.slide_btn);
        View track = c.findViewById(R.id.view_transparency);
        // The track width is the slider's full travel: left 0 is fully open and left equal to the
        // width is fully closed, as the waits below require.
        int width = track.getWidth();

        c.findViewById(R.id.open).performClick();
        waitUntil(() -> slider.getLeft() == 0);
        // tags joins the tags of open, pause and close, so each click must move the single
        // hasChoose marker onto its own button.
        assertEquals("hasChoose unChoose unChoose", tags(c));
        assertEquals(R.drawable.device_open_choose, shadowOf(c.findViewById(R.id.open).getBackground()).getCreatedFromResId());
        c.findViewById(R.id.pause).performClick();
        waitUntil(() -> "unChoose hasChoose unChoose".equals(tags(c)));
        assertEquals(R.drawable.device_pause_choose, shadowOf(c.findViewById(R.id.pause).getBackground()).getCreatedFromResId());
        c.findViewById(R.id.close).performClick();
        waitUntil(() -> slider.getLeft() == width);
        assertEquals("unChoose unChoose hasChoose", tags(c));
        assertEquals(R.drawable.device_close_choose, shadowOf(c.findViewById(R.id.close).getBackground()).getCreatedFromResId());

        // Releasing the slider sends the position it stands for; the curtain moves there and
        // reports it, and the slider follows.
        int percent = Math.abs(slider.getLeft() - (track.getRight() - slider.getWidth() / 2)) * 100 / width;
        // A down and an up at the slider's centre, with no move between them, release it where it
        // already stands.
        touch(slider, MotionEvent.ACTION_DOWN);
        touch(slider, MotionEvent.ACTION_UP);
        // A zero percent would make the target position equal to the current one, so the wait
        // below would prove nothing.
        assertTrue(percent > 0);
        // The slider must settle at width × (100 − percent) / 100. For example, width 400, track
        // right 440 and slider width 40 give percent |400 − 420| × 100 / 400 = 5, so the expected
        // left is 380.
        waitUntil(() -> slider.getLeft() == width * (100 - percent) / 100);
    }

    @Test
    public void settingsRecolourTurnRenameAndUnbind() throws Exception {
        signIn();
        MainActivity main = start(MainActivity.class);
        ControlActivity c = control(main, named(main, "卧室", 2));
        c.findViewById(R.id.actionbar_set).performClick();
        EquipmentSetActivity set = next(c, EquipmentSetActivity.class);
        assertEquals("卧室", text(set, R.id.device_nickname));
        // Colour index 2 from named appears here as the yellow radio button already checked.
        assertTrue(((RadioButton) set.findViewById(R.id.radiobtn_yellow)).isChecked());

        set.findViewById(R.id.radiobtn_pink).performClick();
        waitForToast("颜色修改成功");
        // Only the settings screen was touched, yet both the home row icon and the control
        // screen's left panel must turn pink.
        waitUntil(() -> ("卧室 设备在线 " + R.drawable.curtain_khl_pink).equals(row(main, 0))
                && ((ColorDrawable) c.findViewById(R.id.view_left).getBackground()).getColor() == color(c, R.color.curtain_pink));
        set.findViewById(R.id.turn).performClick();
        waitForToast("电机已换向");
        ((EditText) set.findViewById(R.id.device_nickname)).setText("书房");
        set.findViewById(R.id.actionbar_right).performClick();
        waitUntil(() -> set.isFinishing() && "书房".equals(text(c, R.id.actionbar_title))
                && ("书房 设备在线 " + R.drawable.curtain_khl_pink).equals(row(main, 0)));

        c.findViewById(R.id.actionbar_set).performClick();
        EquipmentSetActivity again = next(c, EquipmentSetActivity.class);
        // The confirm dialog's negativeButton is the one that goes ahead. Afterwards the settings
        // and control screens close and the home list shows its empty view.
        again.findViewById(R.id.relieve).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        waitUntil(() -> again.isFinishing() && c.isFinishing()
                && main.findViewById(R.id.no_device).getVisibility() == View.VISIBLE);
    }

    @Test
    public void calibrationIsShownOnTheControlScreenUntilDone() throws Exception {
        signIn();
        MainActivity main = start(MainActivity.class);
        ControlActivity c = control(main, named(main, "卧室", 2));
        c.findViewById(R.id.actionbar_set).performClick();
        next(c, EquipmentSetActivity.class).findViewById(R.id.adjusting).performClick();
        waitForToast("校准指令发送成功");
        // The toast has a custom view, so its text is also read from txt_toast inside that view.
        assertEquals("校准指令发送成功", text(ShadowToast.getLatestToast().getView().findViewById(R.id.txt_toast)));
        // One second after the command a dialog shows the calibrating message, and after 5000 ms
        // more it has closed.
        idle(1000);
        Dialog calibrating = ShadowDialog.getLatestDialog();
        assertTrue(calibrating.isShowing());
        assertEquals("设备正在校准中", text(calibrating.findViewById(R.id.txt_toast)));
        idle(5000);
        assertFalse(calibrating.isShowing());
    }

    @Test
    public void failuresShowTheirMessages() throws Exception {
        // The config document cannot be loaded.
        String url = System.getProperty("alink.config.url");
        // A config file that does not exist makes the load fail; the finally block restores the
        // property so the rest of this test and later tests load normally.
        System.setProperty("alink.config.url", url.replace("config.json", "missing.json"));
        try {
            // The static config is cleared first, or a config left by an earlier test would be
            // reused and no load would be tried.
            config().set(null, null);
            TypeChooseActivity type = start(TypeChooseActivity.class);
            waitForToast("加载配置失败");
            shadowOf(type.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            type.findViewById(R.id.next).performClick();
            // With no config loaded, next is refused by a toast even though storage has been
            // granted.
            assertEquals("配置获取失败或配置URL为空", ShadowToast.getTextOfLatestToast());
        } finally {
            System.setProperty("alink.config.url", url);
        }

        // The Alink cloud refuses every request once the session is gone.
        signIn();
        MainActivity main = start(MainActivity.class);
        String uuid = named(main, "卧室", 2);
        ControlActivity c = control(main, uuid);
        c.findViewById(R.id.actionbar_set).performClick();
        EquipmentSetActivity set = next(c, EquipmentSetActivity.class);
        // The rename screen is started directly with the uuid, so all three screens are open
        // before the session is broken.
        DeviceNameActivity name = start(DeviceNameActivity.class, new Intent(main, DeviceNameActivity.class).putExtra("uuid", uuid));
        // Once the stored client id is cleared, every action below is expected to fail with its
        // own toast.
        prefs().putValue("share_data", "mClientid", null);

        c.findViewById(R.id.open).performClick();
        waitForToast("指令发送失败");
        ((EditText) name.findViewById(R.id.device_name)).setText("书房");
        name.findViewById(R.id.actionbar_right).performClick();
        waitForToast("修改失败");
        set.findViewById(R.id.actionbar_right).performClick();
        waitForToast("保存失败");
        set.findViewById(R.id.radiobtn_green).performClick();
        waitForToast("颜色修改失败");
        set.findViewById(R.id.turn).performClick();
        waitForToast("电机换向失败");
        set.findViewById(R.id.relieve).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        waitForToast("解绑失败");
        // None of the failures closes a screen.
        assertTrue(!c.isFinishing() && !set.isFinishing() && !name.isFinishing());

        // A control screen opened now never learns the curtain's status; open and close still send.
        ControlActivity unknown = start(ControlActivity.class, new Intent(main, ControlActivity.class).putExtra("uuid", uuid));
        for (int button : new int[]{R.id.open, R.id.close}) {
            // The toast count is taken before each click, so the wait ends on a new toast and not
            // on the one the previous button left.
            int shown = ShadowToast.shownToastCount();
            unknown.findViewById(button).performClick();
            waitUntil(() -> ShadowToast.shownToastCount() > shown);
            assertEquals("指令发送失败", ShadowToast.getTextOfLatestToast());
        }
    }

    // ---- helpers, also used by MainActivityTest ----

    /** re_add on the home screen; returns the type screen once its config has loaded. */
    public static TypeChooseActivity openAdd(MainActivity main) throws Exception {
        // Clearing the static config makes the type screen load it again; the wait below ends only
        // once that load has stored a value.
        config().set(null, null);
        main.findViewById(R.id.re_add).performClick();
        TypeChooseActivity type = next(main, TypeChooseActivity.class);
        waitUntil(() -> config().get(null) != null);
        return type;
    }

    /** next with storage granted: the provisioning page binds a curtain; returns the done screen. */
    public static AddCompleteActivity bind(TypeChooseActivity type) {
        // Granting storage before the click lets next go on to the provisioning page instead of
        // asking for permission.
        shadowOf(type.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        type.findViewById(R.id.next).performClick();
        // The provisioning page is started by hand from the captured intent. Its result code and
        // intent are then handed back to the type screen as an activity result, which leads on to
        // the done screen.
        Intent request = nextIntent(type, DeviceBindActivity.class);
        DeviceBindActivity page = start(DeviceBindActivity.class, request);
        shadowOf(type).receiveResult(request, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        return next(type, AddCompleteActivity.class);
    }

    /** Adds a curtain with the given colour (0..5) and renames it on the done screen; its uuid. */
    public static String named(MainActivity main, String nickname, int colour) throws Exception {
        AddCompleteActivity done = bind(openAdd(main));
        String uuid = done.getIntent().getStringExtra("uuid");
        // The colour is stored as private data in the form uuid + "_" + index. The callbacks are
        // empty, so the call is not waited on and its outcome is not checked.
        DeviceManageUtils.setPrivateData(main, uuid, uuid + "_" + colour, new GetStatusCallBack() {
            @Override
            public void onSuccess(TransitoryRequest request, TransitoryResponse response) {
            }

            @Override
            public void onFailure(TransitoryRequest request, AError error) {
            }
        });
        done.findViewById(R.id.alter_name).performClick();
        DeviceNameActivity name = next(done, DeviceNameActivity.class);
        ((EditText) name.findViewById(R.id.device_name)).setText(nickname);
        name.findViewById(R.id.actionbar_right).performClick();
        waitUntil(name::isFinishing);
        return uuid;
    }

    /** The control screen of the curtain, once its details and status are shown. */
    public static ControlActivity control(MainActivity main, String uuid) throws Exception {
        ControlActivity c = start(ControlActivity.class, new Intent(main, ControlActivity.class).putExtra("uuid", uuid));
        // A non-empty title shows that the details have loaded, and the pause-only tag state shows
        // that the status has arrived.
        waitUntil(() -> text(c, R.id.actionbar_title).length() > 0 && "unChoose hasChoose unChoose".equals(tags(c)));
        return c;
    }

    /** Row i of the home list as "name online-text icon-drawable-id", or null while not shown. */
    public static String row(MainActivity main, int i) {
        ListView list = main.findViewById(R.id.mListview);
        // Null is returned while the list is hidden or the row is not laid out, so a literal's
        // equals against it is false and waitUntil keeps polling instead of throwing.
        View row = list.getVisibility() == View.VISIBLE ? list.getChildAt(i) : null;
        if (row == null) {
            return null;
        }
        return text(row.findViewById(R.id.tv_name)) + " " + text(row.findViewById(R.id.tv_online)) + " "
                + shadowOf(row.findViewById(R.id.iv_equipment).getBackground()).getCreatedFromResId();
    }

    public static String text(Activity screen, int id) {
        return text(screen.findViewById(id));
    }

    public static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static String tags(ControlActivity c) {
        return c.findViewById(R.id.open).getTag() + " " + c.findViewById(R.id.pause).getTag() + " "
                + c.findViewById(R.id.close).getTag();
    }

    private static int color(Activity screen, int id) {
        return ContextCompat.getColor(screen, id);
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // A single event with equal down and event times, at the view's centre, goes straight to
        // the view without routing through its window or parents.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, view.getWidth() / 2f, view.getHeight() / 2f, 0));
    }

    /** TypeChooseActivity keeps the loaded config in a static field, which outlives a test. */
    private static Field config() throws Exception {
        // Callers clear the field with set(null, null) and read it with get(null), since it is
        // static.
        Field config = TypeChooseActivity.class.getDeclaredField("configJson");
        config.setAccessible(true);
        return config;
    }
}
