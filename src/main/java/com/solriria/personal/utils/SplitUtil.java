package com.solriria.personal.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds phone numbers and web addresses in a text.
 */
public class SplitUtil {
    // Mobile numbers (1[3-9] + 9 digits), 400/800 service numbers and landlines with area code.
    private static final Pattern NUMBER = Pattern.compile(
            "(?<![\\w/.=])(?:1[3-9]\\d{9}|[48]00-?\\d{3}-?\\d{4}|0\\d{2,3}-?\\d{7,8})(?!\\d)");
    private static final Pattern URL = Pattern.compile("https?://[\\w\\-.~:/?#\\[\\]@!$&'()*+,;=%]+");

    /**
     * The phone numbers in text, in order; a new, modifiable list.
     */
    public static List<String> getNumbers(String text) {
        return find(NUMBER, text);
    }

    /**
     * The http(s) addresses in text, in order; a new, modifiable list.
     */
    public static List<String> getUrls(String text) {
        return find(URL, text);
    }

    private static List<String> find(Pattern pattern, String text) {
        List<String> list = new ArrayList<>();
        if (text == null) return list;
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            list.add(matcher.group());
        }
        return list;
    }
}
