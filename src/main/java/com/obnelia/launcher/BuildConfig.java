/**
 * Build constants, written by hand: the Maven build has no Android Gradle plugin to generate
 * them. The IGDB credentials are placeholders, like the other providers' keys in the code.
 */
package com.obnelia.launcher;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.obnelia.launcher";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "0.6.0-alpha06";
  public static final String IGDB_CLIENT_ID = "YOUR_IGDB_CLIENT_ID";
  public static final String IGDB_CLIENT_SECRET = "YOUR_IGDB_CLIENT_SECRET";
  public static final String IGDB_API_KEY = "YOUR_IGDB_API_KEY";
}
