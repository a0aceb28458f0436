package com.solmeno.dooyaandroid.activity;

import android.support.v4.view.ViewPager;

import com.solmeno.dooyaandroid.AppTestBase;
import com.solmeno.dooyaandroid.R;
import com.solmeno.dooyaandroid.activity.login.MainTabActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends AppTestBase {

    @Test
    public void withoutTokenEndsOnSignedOutEntry() {
        SplashActivity splash = start(SplashActivity.class);
        ViewPager pages = splash.findViewById(R.id.viewpage);
        assertEquals(2, pages.getAdapter().getCount());
        idle(700);
        assertEquals(0, pages.getCurrentItem());
        idle(200);
        assertEquals(1, pages.getCurrentItem());
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(1600);
        nextIntent(splash, MainTabActivity.class);
        assertTrue(splash.isFinishing());
    }
}
