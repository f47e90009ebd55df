package com.melvira.www.util;

/**
 * 字符串工具
 */
public class StringUtil {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotBlank(CharSequence s) {
        return s != null && s.toString().trim().length() > 0;
    }

    /**
     * Merges a parameter string that starts with "?" (Variable.getParameter) into url. When url
     * has its own query, its "?" is the placeholder: the parameters take its place and the url's
     * own query follows them, e.g. "a?x=1" + "?appid=3&token=t" gives "a?appid=3&token=t&x=1".
     * A url without a query just gets the parameters appended.
     */
    public static String replaceString(String url, String params) {
        if (url == null) {
            url = "";
        }
        int index = url.indexOf('?');
        if (index < 0) {
            return url + params;
        }
        return url.substring(0, index) + params + "&" + url.substring(index + 1);
    }
}
