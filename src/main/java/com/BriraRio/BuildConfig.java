package com.BriraRio;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.BriraRio";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "NeuTest";
  public static final int VERSION_CODE = 103;
  public static final String VERSION_NAME = "5.2.8";
  // Fields from build type: release
  public static final boolean LOG_ENABLED = false;
}
