package com.prirolix.uvccamera;

@SuppressWarnings("unused")
public final class BuildConfig {

    /**
     * Public name of the library package.
     */
    public static final String LIBRARY_PACKAGE_NAME = "com.prirolix.uvccamera";

    public static final String BUILD_TYPE = "release";

    public static final boolean DEBUG = true;

}
