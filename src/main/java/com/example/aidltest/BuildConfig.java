package com.example.aidltest;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
