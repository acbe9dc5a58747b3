package draridor.carracingdesert;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
