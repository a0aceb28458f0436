/*
 * Tests the profile screen against Fog. Fields are set straight through the Fog client with the
 * stored token; UserInfoActivity is then opened with a flag and must show them. Edits made through
 * the nickname screen, the age, gender and address pickers, and the photo picker or camera are
 * read back from Fog through user(). The flag decides where back and done lead: "3" just closes
 * the screen, while "0" starts the main screen and closes the sign-up screens beneath. Helpers at
 * the end build PNG bytes, read picker wheels and confirm the crop screen.
 */
package com.solmeno.dooyaandroid.activity.userinfo;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageCropActivity;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.solmeno.dooyaandroid.AppTestBase;
import com.solmeno.dooyaandroid.R;
import com.solmeno.dooyaandroid.activity.MainActivity;
import com.solmeno.dooyaandroid.activity.login.MainTabActivity;
import com.solmeno.dooyaandroid.activity.login.RegisterActivity;
import com.solmeno.dooyaandroid.activity.login.SetPasswordActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;

import javax.imageio.ImageIO;

import io.synevia.sdk.fog.api.Fog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserInfoActivityTest extends AppTestBase {

    @Test
    public void showsTheProfileFromFog() throws Exception {
        signIn();
        // A 7 × 5 PNG is uploaded and its returned URL saved as the avatar, so the size of the
        // picture shown proves that it was fetched from that URL.
        String data = Base64.getEncoder().encodeToString(png(7, 5));
        String avatar = JSON.parseObject(call(cb -> new Fog().uploadImg(data, cb)))
                .getJSONObject("data").getString("url");
        set("avatar", avatar);
        set("nickname", "小明");
        set("age", "30");
        set("gender", "女性");
        set("city", "西湖区");
        // Every field was written to Fog before the screen opens, so its first load must show them
        // all.
        UserInfoActivity info = open("3");
        waitUntil(() -> "小明".equals(text(info, R.id.tv_name)));
        assertEquals("30", text(info, R.id.tv_age));
        assertEquals("女性", text(info, R.id.tv_gender));
        assertEquals("西湖区", text(info, R.id.tv_address));
        // The avatar is fetched from its URL: the picture shown is the uploaded 7 x 5 one.
        ImageView img = info.findViewById(R.id.img_account);
        // The image is set later than the text fields, so the wait requires a bitmap 7 wide before
        // the height is checked.
        waitUntil(() -> img.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth() == 7);
        assertEquals(5, ((BitmapDrawable) img.getDrawable()).getBitmap().getHeight());
    }

    @Test
    public void nicknameIsSavedAndShown() throws Exception {
        signIn();
        set("nickname", "小明");
        UserInfoActivity info = open("3");
        waitUntil(() -> "小明".equals(text(info, R.id.tv_name)));
        info.findViewById(R.id.re_name).performClick();
        Intent request = nextIntent(info, AlterNicknameActivity.class);
        AlterNicknameActivity alter = start(AlterNicknameActivity.class, request);
        EditText name = alter.findViewById(R.id.username);
        assertEquals("小明", name.getText().toString());

        // A nickname of only spaces counts as empty: the toast is shown at once and the screen
        // stays open.
        name.setText("  ");
        alter.findViewById(R.id.actionbar_right).performClick();
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        assertFalse(alter.isFinishing());

        name.setText("小红");
        alter.findViewById(R.id.actionbar_right).performClick();
        waitForToast("修改成功");
        assertTrue(alter.isFinishing());
        assertEquals("小红", user().getString("nickname"));
        // Fog already holds the new name. The result is then handed to the profile screen by hand,
        // and the assertion that follows, with no wait, shows the screen updates from that result.
        shadowOf(info).receiveResult(request, shadowOf(alter).getResultCode(), shadowOf(alter).getResultIntent());
        assertEquals("小红", text(info, R.id.tv_name));
    }

    @Test
    public void ageAndGenderPickersOpenOnTheCurrentValueAndSaveTheChoice() throws Exception {
        signIn();
        set("age", "30");
        set("gender", "女性");
        UserInfoActivity info = open("3");
        waitUntil(() -> "女性".equals(text(info, R.id.tv_gender)) && "30".equals(text(info, R.id.tv_age)));

        info.findViewById(R.id.re_age).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        NumberPicker ages = picker.findViewById(R.id.options1);
        // The age wheel opens on the saved age, read as the displayed text at the wheel's current
        // index.
        assertEquals("30", shown(ages));
        // Index 45 leads to the age 45 being saved, so on this wheel the index equals the age.
        ages.setValue(45);
        picker.findViewById(R.id.btnSubmit).performClick();
        waitUntil(() -> "45".equals(text(info, R.id.tv_age)));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("45", user().getString("age"));

        info.findViewById(R.id.re_gender).performClick();
        picker = ShadowDialog.getLatestDialog();
        NumberPicker genders = picker.findViewById(R.id.options1);
        assertEquals("女性", shown(genders));
        // Index 0 of the gender wheel is the option the screen and Fog are then expected to show.
        genders.setValue(0);
        picker.findViewById(R.id.btnSubmit).performClick();
        waitUntil(() -> "男性".equals(text(info, R.id.tv_gender)));
        assertEquals("男性", user().getString("gender"));
    }

    @Test
    public void addressPickerShowsFogAreasLinkedAndSavesTheChoice() throws Exception {
        signIn();
        // With no address yet, the picker opens on the first area, whatever the age picker showed.
        set("age", "2");
        UserInfoActivity none = open("3");
        waitUntil(() -> "2".equals(text(none, R.id.tv_age)));
        none.findViewById(R.id.re_age).performClick();
        // The age dialog is dismissed so that the latest dialog after the next click is the
        // address picker.
        ShadowDialog.getLatestDialog().dismiss();
        none.findViewById(R.id.re_address).performClick();
        // The address picker appears only after its areas load, so the wait is for its third
        // column to exist.
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.options3) != null);
        assertEquals("北京市", shown(ShadowDialog.getLatestDialog().findViewById(R.id.options1)));

        set("city", "西湖区");
        // A saved city is now set, so the picker should open on the matching chain instead of the
        // first area.
        UserInfoActivity info = open("3");
        waitUntil(() -> "西湖区".equals(text(info, R.id.tv_address)));

        // Opening the picker first shows a loading dialog, which must be gone once the picker with
        // its columns appears.
        info.findViewById(R.id.re_address).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals("加载中...", ((TextView) loading.findViewById(R.id.tip_text)).getText().toString());
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.options1) != null);
        assertFalse(loading.isShowing());
        Dialog picker = ShadowDialog.getLatestDialog();
        NumberPicker provinces = picker.findViewById(R.id.options1);
        NumberPicker cities = picker.findViewById(R.id.options2);
        NumberPicker counties = picker.findViewById(R.id.options3);
        // The three columns open on the province, city and district chain that leads to the saved
        // city.
        assertEquals("浙江省 杭州市 西湖区", shown(provinces) + " " + shown(cities) + " " + shown(counties));

        // Areas without sub-districts repeat their own name in the columns below them.
        choose(provinces, "香港特别行政区");
        // all lists every entry of a column, so these checks cover the whole linked content after
        // each change, not only the selected row.
        assertEquals("[香港特别行政区] [香港特别行政区]", all(cities) + " " + all(counties));
        choose(provinces, "广东省");
        // A new province refills both lower columns.
        assertEquals("[广州市, 深圳市, 东莞市, 中山市] [越秀区, 海珠区, 天河区]", all(cities) + " " + all(counties));
        choose(cities, "东莞市");
        assertEquals("[东莞市]", all(counties));

        // Only the chosen city is saved, and the screen shows that alone.
        picker.findViewById(R.id.btnSubmit).performClick();
        waitUntil(() -> "东莞市".equals(text(info, R.id.tv_address)));
        assertEquals("东莞市", user().getString("city"));
    }

    @Test
    public void choosePhotoPicksCropsAndUploadsTheAvatar() throws Exception {
        signIn();
        UserInfoActivity info = open("3");
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        File photo = new File(pictures, "holiday.png");
        // A 300 × 400 PNG is written to the public pictures folder so that the picker's grid lists
        // it.
        write(photo, png(300, 400));

        info.findViewById(R.id.re_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_photo).performClick();
        Intent gridRequest = nextIntent(info, ImageGridActivity.class);
        ImageGridActivity grid = start(ImageGridActivity.class, gridRequest);
        GridView images = grid.getWindow().getDecorView().findViewWithTag("image_grid");
        int position = -1;
        // The grid is searched by path for the photo, and the last match is kept.
        for (int i = 0; i < images.getAdapter().getCount(); i++) {
            if (photo.getAbsolutePath().equals(((ImageItem) images.getAdapter().getItem(i)).path)) {
                position = i;
            }
        }
        assertTrue("picture not listed", position >= 0);
        // The item click is made with no view, at the found position used as both position and id.
        images.performItemClick(null, position, position);
        Intent cropRequest = nextIntent(grid, ImageCropActivity.class);
        ImageCropActivity crop = crop(cropRequest);
        // Results are passed back by hand in stack order, crop to grid and then grid to the
        // profile screen; the toast count is taken just before the upload begins.
        shadowOf(grid).receiveResult(cropRequest, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        assertTrue(grid.isFinishing());
        int toasts = ShadowToast.shownToastCount();
        shadowOf(info).receiveResult(gridRequest, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        avatarUploaded(info);
        // Uploaded once only.
        for (int i = 0; i < 50; i++) {
            idle(10);
            Thread.sleep(10);
        }
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void takePhotoCropsAndUploadsTheCameraPicture() throws Exception {
        signIn();
        UserInfoActivity info = open("3");
        // Storage alone is not enough: the camera is asked for first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With storage granted but not the camera, the take-photo tap must start no capture intent
        // and ask for permission with request code 2.
        info.findViewById(R.id.re_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.take_photo).performClick();
        assertFalse(MediaStore.ACTION_IMAGE_CAPTURE.equals(shadowOf(info).getNextStartedActivity().getAction()));
        assertEquals(2, shadowOf(info).getLastRequestedPermission().requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        info.findViewById(R.id.re_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.take_photo).performClick();
        Intent camera = shadowOf(info).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera result is produced by writing a 640 × 480 PNG to the output file named in the
        // intent, then returning RESULT_OK with no data.
        write(new File(output.getPath()), png(640, 480));
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);

        Intent cropRequest = nextIntent(info, ImageCropActivity.class);
        ImageCropActivity crop = crop(cropRequest);
        shadowOf(info).receiveResult(cropRequest, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        avatarUploaded(info);
    }

    @Test
    public void backAndDoneFollowTheFlag() throws Exception {
        signIn();
        for (int button : new int[]{R.id.actionbar_back, R.id.actionbar_right}) {
            UserInfoActivity info = open("3");
            // With flag "3" either button just closes the screen and starts nothing.
            info.findViewById(button).performClick();
            assertTrue(info.isFinishing());
            assertEquals(null, shadowOf(info).getNextStartedActivity());

            // After sign-up: MainTabActivity -> RegisterActivity -> SetPasswordActivity -> here.
            MainTabActivity tab = start(MainTabActivity.class);
            // The sign-up chain is started by hand, so the flag "0" exit has three screens beneath
            // it to close.
            RegisterActivity register = start(RegisterActivity.class,
                    new Intent(context(), RegisterActivity.class).putExtra("flag", "0"));
            SetPasswordActivity password = start(SetPasswordActivity.class,
                    new Intent(context(), SetPasswordActivity.class).putExtra("flag", "0"));
            info = open("0");
            info.findViewById(button).performClick();
            nextIntent(info, MainActivity.class);
            assertTrue(info.isFinishing() && tab.isFinishing() && register.isFinishing() && password.isFinishing());
        }
    }

    private static UserInfoActivity open(String flag) {
        return start(UserInfoActivity.class, new Intent(context(), UserInfoActivity.class).putExtra("flag", flag));
    }

    private static String token() {
        return prefs().getValue("share_data", "mToken", null);
    }

    private static void set(String key, String value) throws Exception {
        call(cb -> new Fog().updateUserInfo(token(), key, value, cb));
    }

    private static JSONObject user() throws Exception {
        return JSON.parseObject(call(cb -> new Fog().getUserInfo(token(), cb))).getJSONObject("data");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String shown(NumberPicker picker) {
        // The wheel's value is an index into its displayed values, so this returns the text the
        // wheel shows.
        return picker.getDisplayedValues()[picker.getValue()];
    }

    private static String all(NumberPicker picker) {
        return Arrays.toString(picker.getDisplayedValues());
    }

    /** Turns the wheel to the entry as a fling does: the value changes and the listener hears it. */
    private static void choose(NumberPicker picker, String entry) throws Exception {
        // setValueInternal is private. Calling it with notify true fires the value-change
        // listener, which setValue does not, so the linked lower columns refill as after a fling.
        Method set = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        set.setAccessible(true);
        set.invoke(picker, Arrays.asList(picker.getDisplayedValues()).indexOf(entry), true);
    }

    /** Opens the crop screen and confirms it. */
    private static ImageCropActivity crop(Intent request) {
        ImageCropActivity crop = start(ImageCropActivity.class, request);
        // The confirm button is found by its crop_ok tag on the decor view, and confirming must
        // close the crop screen.
        crop.getWindow().getDecorView().findViewWithTag("crop_ok").performClick();
        assertTrue(crop.isFinishing());
        return crop;
    }

    /** "修改成功", and Fog's avatar is a 200 x 200 picture that the stand-in serves. */
    private static void avatarUploaded(UserInfoActivity info) throws Exception {
        waitForToast("修改成功");
        String avatar = user().getString("avatar");
        // The stored avatar URL is fetched over HTTP and decoded with ImageIO, so both the 300 ×
        // 400 and the 640 × 480 sources must come out at the same cropped size.
        HttpURLConnection connection = (HttpURLConnection) new URL(avatar).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            BufferedImage image = ImageIO.read(in);
            assertEquals(200, image.getWidth());
            assertEquals(200, image.getHeight());
        }
    }

    private static byte[] png(int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // One red pixel at the origin; the rest of a TYPE_INT_RGB image stays black, which is
        // enough for a valid PNG of the given size.
        image.setRGB(0, 0, 0xFF0000);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void write(File file, byte[] bytes) throws Exception {
        // Files.write creates the file or replaces its contents, so a picture left from an earlier
        // run is overwritten.
        Files.write(file.toPath(), bytes);
    }
}
