package com.galvozo.bluetoothscanner;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.galvozo.bluetoothscanner";
  public static final String BUILD_TYPE = "release";
}
