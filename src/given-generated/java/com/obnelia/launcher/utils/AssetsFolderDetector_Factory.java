/*
 * Gives Dagger one shared factory for AssetsFolderDetector, which takes no dependencies; every get
 * call constructs a new detector.
 */
package com.obnelia.launcher.utils;

import dagger.internal.Factory;

public final class AssetsFolderDetector_Factory implements Factory<AssetsFolderDetector> {
  @Override
  public AssetsFolderDetector get() {
    return newInstance();
  }

  public static AssetsFolderDetector_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static AssetsFolderDetector newInstance() {
    return new AssetsFolderDetector();
  }

  /**
   * Holder class defers creating the shared factory until create is first called.
   */
  private static final class InstanceHolder {
    private static final AssetsFolderDetector_Factory INSTANCE = new AssetsFolderDetector_Factory();
  }
}
