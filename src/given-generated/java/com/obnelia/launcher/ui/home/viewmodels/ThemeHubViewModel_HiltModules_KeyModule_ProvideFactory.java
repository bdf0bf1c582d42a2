/*
 * Supplies KeyModule's true marker as a Boolean through a single shared factory instance.
 */
package com.obnelia.launcher.ui.home.viewmodels;

import dagger.internal.Factory;

public final class ThemeHubViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Boxes the primitive true returned by provide into a Boolean.
    return provide();
  }

  public static ThemeHubViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ThemeHubViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initializes this holder once, on first access from create, so every create call
   * returns the same instance without explicit locking.
   */
  private static final class InstanceHolder {
    private static final ThemeHubViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ThemeHubViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
