/* Stand-in for the floating-window library's ROM check: which maker's system this device runs. */
package com.lzf.easyfloat.permission.rom;

import android.os.Build;

public class RomUtils {
    public static boolean checkIsHuaweiRom() {
        return is("huawei");
    }

    public static boolean checkIsMiuiRom() {
        return is("xiaomi");
    }

    private static boolean is(String maker) {
        return Build.MANUFACTURER.equalsIgnoreCase(maker) || Build.BRAND.equalsIgnoreCase(maker);
    }
}
