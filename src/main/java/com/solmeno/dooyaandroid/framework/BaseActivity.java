package com.solmeno.dooyaandroid.framework;

import android.support.v4.app.FragmentActivity;

/**
 * Superclass of every screen of the app.
 */
public class BaseActivity extends FragmentActivity {
}
