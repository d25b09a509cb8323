package com.pelvivio.endurance.spectatorapp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.pelvivio.endurance.experience";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "experienceGlobal";
  public static final int VERSION_CODE = 1014;
  public static final String VERSION_NAME = "1.5.10.1307-global";
  // Field from product flavor: experienceGlobal
  public static final String FLAVOR_version = "experience";
  // Field from product flavor: experienceGlobal
  public static final String FLAVOR_zone = "global";
}
