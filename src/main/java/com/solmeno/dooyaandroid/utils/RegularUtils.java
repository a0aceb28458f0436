package com.solmeno.dooyaandroid.utils;

import java.util.regex.Pattern;

/**
 * Input format checks.
 */
public class RegularUtils {

    /**
     * 中国大陆手机号: 11 digits, starting with 1 and then 3 to 9.
     */
    private static final String REGEX_PHONE = "^1[3-9]\\d{9}$";

    public static boolean isPhone(String phone) {
        return phone != null && Pattern.matches(REGEX_PHONE, phone);
    }
}
