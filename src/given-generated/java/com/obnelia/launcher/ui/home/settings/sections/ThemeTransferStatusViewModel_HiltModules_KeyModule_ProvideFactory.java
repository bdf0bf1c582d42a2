/*
 * Exposes KeyModule.provide() as a Dagger Factory<Boolean>; get() returns the module's constant
 * true, boxed.
 */
package com.obnelia.launcher.ui.home.settings.sections;

import dagger.internal.Factory;

public final class ThemeTransferStatusViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ThemeTransferStatusViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ThemeTransferStatusViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class creates the single factory lazily on the first create() call, and JVM class
   * initialization runs that only once.
   */
  private static final class InstanceHolder {
    private static final ThemeTransferStatusViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ThemeTransferStatusViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
