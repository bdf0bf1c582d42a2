/*
 * Supplies the KeyModule flag, which is always true, to Dagger as a Factory, using one shared
 * instance that is created the first time create is called.
 */
package com.obnelia.launcher.ui.home.viewmodels;

import dagger.internal.Factory;

public final class PlatformOptionsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PlatformOptionsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PlatformOptionsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holder idiom: the JVM initializes INSTANCE only when create first reads it, and the rules of
   * class initialization make that thread-safe.
   */
  private static final class InstanceHolder {
    private static final PlatformOptionsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PlatformOptionsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
