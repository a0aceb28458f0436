/*
 * Drives the splash screen in two cases. With no stored token it shows a two-page pager and then
 * starts the signed-out tab screen. With a token saved by signIn, the "share_data" token must be
 * replaced before the main screen starts. A token the server refuses must clear the saved
 * credentials and lead back to the signed-out screen.
 */
package com.solmeno.dooyaandroid.activity;

import android.support.v4.view.ViewPager;

import com.solmeno.dooyaandroid.AppTestBase;
import com.solmeno.dooyaandroid.R;
import com.solmeno.dooyaandroid.activity.login.MainTabActivity;
import com.solmeno.dooyaandroid.utils.SharedPrefsUtil;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends AppTestBase {

    @Test
    public void withoutTokenEndsOnSignedOutEntry() {
        SplashActivity splash = start(SplashActivity.class);
        ViewPager pages = splash.findViewById(R.id.viewpage);
        // The adapter holds exactly two pages, so the checks on items 0 and 1 cover the whole
        // pager.
        assertEquals(2, pages.getAdapter().getCount());
        // After 700 ms of idling the first page is still shown; 200 ms more, 900 ms in all, must
        // have turned to the second page while still starting nothing.
        idle(700);
        assertEquals(0, pages.getCurrentItem());
        idle(200);
        assertEquals(1, pages.getCurrentItem());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // A further 1600 ms, 2500 ms in all, is needed before the signed-out entry is started and
        // the splash finishes.
        idle(1600);
        nextIntent(splash, MainTabActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void storedTokenIsRefreshedOrRejected() throws Exception {
        signIn();
        SharedPrefsUtil prefs = prefs();
        String token = prefs.getValue("share_data", "mToken", null);
        SplashActivity splash = start(SplashActivity.class);
        idle(800);
        // The read uses the old token as its default, so the condition holds only once a
        // different, non-null token has been stored.
        waitUntil(() -> !token.equals(prefs.getValue("share_data", "mToken", token)));
        assertNotNull(prefs.getValue("share_data", "mToken", null));
        idle(1500);
        nextIntent(splash, MainActivity.class);

        // A token value the server does not know drives the rejection path on the next start.
        prefs.putValue("share_data", "mToken", "rejected");
        splash = start(SplashActivity.class);
        idle(800);
        waitForToast("Token失效,请重新登录");
        // All four credential keys must be gone, not only the token; the key is the assertion
        // message, so a failure names it.
        for (String key : new String[]{"mUsername", "mPassword", "mToken", "mClientid"}) {
            assertNull(key, prefs.getValue("share_data", key, null));
        }
        idle(500);
        nextIntent(splash, MainTabActivity.class);
    }
}
