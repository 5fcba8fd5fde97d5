/*
 * Tests whether a regular expression matches anywhere in a string, compiling the pattern on every
 * call.
 */
package com.obsalin.core;

import java.util.regex.Pattern;

public class StringExtend {
    /**
     * 字符串中任意位置能找到 regex 即为 true
     */
    public static boolean matches(String str, String regex) {
        return Pattern.compile(regex).matcher(str).find();
    }
}
