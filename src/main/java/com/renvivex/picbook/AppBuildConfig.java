/*
 * Compile-time constants for the pro release build of the app: its identity, build type, flavor
 * and version, the API server host, and the QQ and WeChat platform app IDs.
 */
package com.renvivex.picbook;

public final class AppBuildConfig {
    public static final boolean isInnerBuild = false;
    public static final String applicationId = "com.renvivex.picbook.pro";
    public static final String buildType = "release";
    public static final boolean isDebug = false;
    public static final String flavor = "pro";
    public static final int versionCode = 7;
    public static final String versionName = "1.1.0";

    // 接口域名
    public static final String serverHost = "api.example";

    // QQ平台
    public static final String qqAppId = "YOUR_QQ_APP_ID";

    // 微信平台
    public static final String wxAppId = "YOUR_WX_APP_ID";


}
