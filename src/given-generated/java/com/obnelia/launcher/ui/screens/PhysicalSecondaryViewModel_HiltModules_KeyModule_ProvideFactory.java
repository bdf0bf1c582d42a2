/*
 * Exposes the KeyModule's constant true to Dagger as one shared Factory<Boolean>; get and provide
 * both forward to KeyModule.provide.
 */
package com.obnelia.launcher.ui.screens;

import dagger.internal.Factory;

public final class PhysicalSecondaryViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PhysicalSecondaryViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PhysicalSecondaryViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Nested holder delays building the instance until create first touches it, and class
   * initialization ensures only one is made.
   */
  private static final class InstanceHolder {
    private static final PhysicalSecondaryViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PhysicalSecondaryViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
