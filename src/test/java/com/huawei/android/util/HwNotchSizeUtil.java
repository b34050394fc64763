package com.huawei.android.util;

/** What a Huawei phone with a notch 88 px high answers, for ScreenFit's tests. */
public class HwNotchSizeUtil {
    public static boolean hasNotchInScreen() {
        return true;
    }

    public static int[] getNotchSize() {
        return new int[] {200, 88};
    }
}
