package com.github.milalor.aquariophilie;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
