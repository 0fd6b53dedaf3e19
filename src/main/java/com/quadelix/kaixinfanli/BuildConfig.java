package com.quadelix.kaixinfanli;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
