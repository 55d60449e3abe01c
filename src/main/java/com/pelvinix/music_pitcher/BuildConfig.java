package com.pelvinix.music_pitcher;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pelvinix.music_pitcher_love";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "free528";
  public static final int VERSION_CODE = 353;
  public static final String VERSION_NAME = "35.3";
  public static final boolean ADS = true;
  public static final boolean ALT = true;
  }
