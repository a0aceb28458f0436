/*
 * String constants: the app id, the preferences file name, and the keys for the stored username,
 * password, token and client id.
 */
package com.solmeno.dooyaandroid.configs;

public class Constants {
    // 设备APPID
    public static final String APPID = "YOUR_APP_ID";

    public static final String SP_FILE = "share_data";

    public static final String SP_USERNAME = "mUsername";

    public static final String SP_PASSWORD = "mPassword";

    public static final String SP_TOKEN = "mToken";

    public static final String SP_CLIENTID = "mClientid";
}
