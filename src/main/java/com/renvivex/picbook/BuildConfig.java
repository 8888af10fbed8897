package com.renvivex.picbook;

/**
 * The app's build flags, as the Android build would generate them, taken from {@link AppBuildConfig}.
 */
public final class BuildConfig {
    public static final boolean DEBUG = AppBuildConfig.isDebug;
}
