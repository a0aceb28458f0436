package io.synevia.sdk.fog.helper;

/**
 * Endpoints of the Fog account cloud. Every URL is built on the base address held in the system
 * property fog.server.url, read at each call, so runs can point the app at another server.
 */
public class Configuration {

    private static final String SERVER_URL_PROPERTY = "fog.server.url";
    private static final String DEFAULT_SERVER_URL = "http://127.0.0.1:8000";

    private static String getServerUrl() {
        return System.getProperty(SERVER_URL_PROPERTY, DEFAULT_SERVER_URL);
    }

    //获取验证码
    public static String GETVERCODE() {
        return getServerUrl() + "/getvercode";
    }

    //校验验证码
    public static String CHECKVERCODE() {
        return getServerUrl() + "/checkvercode";
    }

    //设置或重置密码
    public static String RESETPASSWORD() {
        return getServerUrl() + "/resetpassword";
    }

    //登录
    public static String LOGININ() {
        return getServerUrl() + "/login";
    }

    //刷新token
    public static String REFRESHTOKEN() {
        return getServerUrl() + "/refreshtoken";
    }

    //验证token
    public static String VERIFYTOKEN() {
        return getServerUrl() + "/verifytoken";
    }

    //获取用户信息
    public static String GETUSERINFO() {
        return getServerUrl() + "/getuserinfo";
    }

    //修改用户信息
    public static String UPDATEUSERINFO() {
        return getServerUrl() + "/updateuserinfo";
    }

    //上传图片
    public static String _UPLOADIMG() {
        return getServerUrl() + "/uploadimg";
    }

    //意见反馈
    public static String _FEEDBACKMESSAGE() {
        return getServerUrl() + "/feedback";
    }

    //获取地区信息
    public static String _GETAREAINFO() {
        return getServerUrl() + "/getareainfo";
    }
}
