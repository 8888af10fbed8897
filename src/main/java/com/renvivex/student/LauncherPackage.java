/*
 * Process-wide holder for the launcher package name that service intents target.
 */
package com.renvivex.student;

public class LauncherPackage {

    private static String launcherPackage = "com.renvivex.elauncher";

    /**
     * Set this before a ProxyClient is built or connect runs, since both read it into their
     * intents.
     */
    public static void setLauncherPackage(String launcherPackage) {
        LauncherPackage.launcherPackage = launcherPackage;
    }

    public static String getLauncherPackage() {
        return launcherPackage;
    }
}
