package com.elnelio;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
