package com.evrerel.browse;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
