package com.mimeren;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.mimeren";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "publish";
  public static final int VERSION_CODE = 35;
  public static final String VERSION_NAME = "2.1.0";
  public static final boolean ENABLE_LOG = false;
  public static final boolean ENABLE_DEBUG_MODE = false;
}
