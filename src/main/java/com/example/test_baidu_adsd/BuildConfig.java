package com.example.test_baidu_adsd;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
