/*
 * Starts FogServer and CdnServer and points the fog.server.url and alink.config.url system
 * properties at them. The properties are set before SplashActivity is built, since Configuration
 * reads fog.server.url at each call. It then walks the app: after each 100 ms of main-looper time,
 * any screen the current activity started is built and its visible texts are printed.
 */
package com.solmeno.dooyaandroid;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solmeno.dooyaandroid.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubs.cdn.CdnServer;
import stubs.fog.FogServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not part of the test suite): runs the app the way it runs here,
 * under Robolectric, against the stand-in servers of stubs/, opens SplashActivity, lets its timers
 * run and prints each screen it reaches with the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        FogServer fog = FogServer.start(0);
        CdnServer cdn = CdnServer.start(0);
        System.setProperty("fog.server.url", fog.url());
        System.setProperty("alink.config.url", cdn.configUrl());
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        print(activity);
        // 100 rounds of 100 ms give the splash timers ten seconds of looper time; the 10 ms sleep
        // gives network threads real time to answer.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
            // At most one started screen is taken per round, and after a switch only the new
            // screen's intents are checked.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                // The intent must name an explicit component; an implicit one has a null
                // getComponent() and this line throws.
                Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(screen, next).setup().get();
                print(activity);
            }
        }
        cdn.stop();
        fog.stop();
    }

    private static void print(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        // Prints one line per screen, e.g. "== MainActivity: [a] [b]".
        System.out.println("== " + activity.getClass().getSimpleName() + ":" + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        // isShown is false when this view or any ancestor is not visible, so hidden subtrees are
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        // Buttons and EditTexts are TextViews too, so their texts are printed as well; empty texts
        // are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
