/*
 * Compile-time constants for the base module's build: its package name, build type, empty flavor,
 * and a version code and name equal to the app's.
 */
package com.renvivex.picbook.base;

public final class BaseBuildConfig {
    public static final boolean isInnerBuild = false;
    public static final String packageName = "com.renvivex.picbook.base";
    public static final String buildType = "release";
    public static final String flavor = "";
    public static final int versionCode = 7;
    public static final String versionName = "1.1.0";
}
