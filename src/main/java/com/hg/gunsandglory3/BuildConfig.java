package com.hg.gunsandglory3;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
