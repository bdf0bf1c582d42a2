/*
 * Supplies KeyModule's constant true as a Dagger Factory<Boolean>, through one shared instance
 * that is created lazily.
 */
package com.obnelia.launcher.ui.home.viewmodels;

import dagger.internal.Factory;

public final class GameOptionsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static GameOptionsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return GameOptionsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class defers creating INSTANCE until create() first touches it; JVM class
   * initialization ensures it is created only once.
   */
  private static final class InstanceHolder {
    private static final GameOptionsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new GameOptionsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
