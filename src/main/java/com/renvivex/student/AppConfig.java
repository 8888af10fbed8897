/*
 * Build-wide constants for the student app: build type, debug flag, package name, a settings key,
 * version, channel and site addresses. Each is a compile-time constant that Java inlines into
 * callers, so changing one requires recompiling every class that uses it.
 */
package com.renvivex.student;

public final class AppConfig {

  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final boolean DEBUG = false;

  public static final String PACKAGE_NAME = "com.renvivex.student";
  public static final String SERVER_HOST_KEY = "class_server_host";

  public static final int VERSION_CODE = -1;
  public static final String CHANNEL = "";

  public static final String WEBSITE_URL = "https://lessons.acme.example/";
  public static final String OOS_URL = "https://docs.acme.example/op/view.aspx";
  public static final String MYOU_URL = "http://community.acme.example";
}
