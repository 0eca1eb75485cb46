/*
 * Returns true when the URL contains "baidu" or, anywhere in it, "b-" followed by three digits (as
 * in "x/b-204/y"); a null URL throws inside the try and yields false.
 */
package com.torvizo.wkhelper.common;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BaiduChecker {
    public static boolean isBaidu(String url) {
        try {
            String regex = "b-([0-9]){3}";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(url);
            return matcher.find() || url.contains("baidu");
        } catch (Exception e) {
            return false;
        }
    }
}
