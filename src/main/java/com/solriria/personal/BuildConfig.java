package com.solriria.personal;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.solriria.personal";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Fleet";
  public static final int VERSION_CODE = 253;
  public static final String VERSION_NAME = "2.5.3";
  public static final String HOST_NAME = "https://api.carfleet.example/interface?method=";
  public static final String MH5_NAME = "https://mh5.carfleet.example/#/";
}
