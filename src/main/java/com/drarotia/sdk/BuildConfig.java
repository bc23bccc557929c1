package com.drarotia.sdk;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
