package ru.quavinia.android;

public abstract class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String variant = null;
}
