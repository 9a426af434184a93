package com.evterix.mobileapp.template;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.evterix.mobileapp.max";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "app_max";
  public static final int VERSION_CODE = 79;
  public static final String VERSION_NAME = "4.16";
}
