package com.cytenix.zooplayer.GPAHurling;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
