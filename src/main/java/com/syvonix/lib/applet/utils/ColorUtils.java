/*
 * Colour helpers: darken an RGB colour by a 0–255 factor, parse hex strings with a fallback
 * (including three-digit shorthand), and classify a colour as light by weighted luminance.
 */
package com.syvonix.lib.applet.utils;

import android.graphics.Color;
import android.text.TextUtils;

public class ColorUtils {
    /**
     * 颜色值混合。相当于给当前颜色蒙上一层半透明灰色来达到深色的效果。
     *
     * @param color     当前值，24位
     * @param mixFactor 混合因子，其值范围为 0 至 255。0 表示返回原有值，255 表示返回目标颜色
     * @return mixFactor 为 255 时返回 0x000000 纯黑色，为 0 时返回原始 color
     */
    public static int mixColor(int color, int mixFactor) {
        if (mixFactor == 0) return color;
        // Factor is the fraction of each channel that is kept. Example: mixFactor 128 gives about
        // 0.498, so red 200 becomes 99.6, and adding 0.5 then truncating yields 100.
        float factor = 1.0f - (float) mixFactor / 255;

        double red = Color.red(color) * factor;
        double green = Color.green(color) * factor;
        double blue = Color.blue(color) * factor;

        // Alpha is always forced to 0xff, so any alpha in the input colour is dropped. The + 0.5
        // rounds each channel to the nearest integer.
        int newColor = (0xff << 24) | ((int) (red + 0.5) << 16) | ((int) (green + 0.5) << 8) | (int) (blue + 0.5);
        return newColor;
    }

    /**
     * 将十六进制的颜色值解析成颜色int值，
     *
     * @param hexColor 如果字符串为3位的简写十六进制颜色 例如：#333 相当于颜色值 #333333
     * @return 颜色值，没有输入时返回0
     */
    public static int parseColor(String hexColor) {
        return parseColor(hexColor, 0);
    }

    public static int parseColor(String hexColor, int defaultColor) {
        if (TextUtils.isEmpty(hexColor)) {
            return defaultColor;
        } else if (hexColor.charAt(0) == '#' && hexColor.length() == 4) {
            // #abc 应该被扩展为 #aabbcc
            char s1 = hexColor.charAt(1);
            char s2 = hexColor.charAt(2);
            char s3 = hexColor.charAt(3);
            // Example: "#3a7" becomes "#33aa77". Strings of any other length pass through to
            // Color.parseColor unchanged.
            hexColor = "#" + s1 + s1 + s2 + s2 + s3 + s3;
        }
        try {
            // Color.parseColor throws on unknown or malformed strings; the catch turns that into
            // defaultColor.
            return Color.parseColor(hexColor);
        } catch (Exception e) {
            return defaultColor;
        }
    }

    /**
     * @return 颜色深度（1 - 亮度）小于 0.5 时返回 true
     */
    public static boolean isLightColor(int color) {
        // Uses weights of 0.299, 0.587 and 0.114 for red, green and blue. Example: pure white
        // gives darkness 0, which is light; pure green gives 1 - 0.587 = 0.413, which is also
        // light.
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return darkness < 0.5;
    }
}
