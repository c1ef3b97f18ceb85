package com.syvavia.eko;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ekocustom.thaiticketmajor";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ttm";
  public static final int VERSION_CODE = 1435007858;
  public static final String VERSION_NAME = "6.3.1";
}
