package com.app.jesuslivewallpaper;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
