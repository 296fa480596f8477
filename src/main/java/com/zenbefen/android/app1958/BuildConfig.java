package com.zenbefen.android.app1958;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
