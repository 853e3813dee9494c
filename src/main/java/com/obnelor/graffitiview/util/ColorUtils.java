/*
 * Normalizes a command colour to #RRGGBB by removing a 0x, 0X or # prefix and adding #. Null or
 * empty input gives the default #FF9000.
 */
package com.obnelor.graffitiview.util;

/**
 * 指令中的颜色（"0XFF9000"、"FF9000" 或 "#FF9000"）转成 Color.parseColor 可用的 "#FF9000"
 */
public class ColorUtils {
    public static String toHexColor(String colour) {
        if (colour == null || colour.isEmpty()) {
            return "#FF9000";
        }
        String c = colour.trim();
        if (c.startsWith("0X") || c.startsWith("0x")) {
            c = c.substring(2);
        } else if (c.startsWith("#")) {
            c = c.substring(1);
        }
        // For example, 0XFF9000 and FF9000 both become #FF9000; the remaining characters are not
        // checked.
        return "#" + c;
    }
}
