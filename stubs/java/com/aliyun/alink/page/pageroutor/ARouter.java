/**
 * Stand-in for the Alink SDK's ARouter (not the real SDK): opens the provisioning pages named by
 * a URL. Here those pages are DeviceBindActivity.
 */
package com.aliyun.alink.page.pageroutor;

import android.app.Activity;
import android.content.Intent;

public class ARouter {

    public static void navigateForResult(Activity activity, String url, int requestCode) {
        Intent intent = new Intent(activity, DeviceBindActivity.class);
        intent.putExtra("url", url);
        activity.startActivityForResult(intent, requestCode);
    }
}
