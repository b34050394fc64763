package com.util;

/** What a vivo phone with a notch answers, for ScreenFit's tests. */
public class FtFeature {
    public static boolean isFeatureSupport(int feature) {
        return feature == 0x00000020;
    }
}
