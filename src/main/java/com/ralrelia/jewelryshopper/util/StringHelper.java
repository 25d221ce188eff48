package com.ralrelia.jewelryshopper.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class StringHelper {
    /**
     * 11 digits starting with 1, e.g. "13800138000".
     */
    private static final Pattern PHONE_PATTERN = Pattern.compile("^1\\d{10}$");

    /**
     * False for null or empty text, so the result can go straight to Long.parseLong. At most 18
     * digits, which always fit in a long.
     */
    public static boolean isDigitsOnly(String str) {
        return !TextUtils.isEmpty(str) && str.length() <= 18 && TextUtils.isDigitsOnly(str);
    }

    public static boolean isPhone(String phone) {
        return phone != null && PHONE_PATTERN.matcher(phone.trim()).matches();
    }
}
