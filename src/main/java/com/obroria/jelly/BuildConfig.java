package com.obroria.jelly;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.obroria.jelly.purchase";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "purchase";
    public static final int VERSION_CODE = 237;
    public static final String VERSION_NAME = "1.7.37";
}
