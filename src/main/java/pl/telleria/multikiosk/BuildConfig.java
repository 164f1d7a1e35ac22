package pl.telleria.multikiosk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "pl.telleria.multikiosk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "multikiosk";
  public static final int VERSION_CODE = 85;
  public static final String VERSION_NAME = "2.11.3";
  public static final boolean WRITE_LOG = false;
}
