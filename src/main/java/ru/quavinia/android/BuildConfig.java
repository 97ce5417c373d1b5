package ru.quavinia.android;

public abstract class BuildConfig {
  public static final String variant = null;
}
