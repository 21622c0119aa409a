package com.norlerix.ammasayings;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
