package cn.evlarel.czlovestory;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
