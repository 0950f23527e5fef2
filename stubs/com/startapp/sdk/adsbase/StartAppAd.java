package com.startapp.sdk.adsbase;

/** Stand-in for the StartApp ad SDK: there is no splash ad to disable. */
public class StartAppAd {

    public static void disableSplash() {
    }
}
