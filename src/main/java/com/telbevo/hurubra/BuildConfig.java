package com.telbevo.hurubra;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
