package ua.com.zalvolin.autoplustv;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
