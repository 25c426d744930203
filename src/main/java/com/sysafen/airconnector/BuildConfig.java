package com.sysafen.airconnector;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
