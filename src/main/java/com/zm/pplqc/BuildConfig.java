package com.zm.pplqc;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
