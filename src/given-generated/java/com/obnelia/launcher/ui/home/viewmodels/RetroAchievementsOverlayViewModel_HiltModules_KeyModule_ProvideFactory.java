/*
 * Exposes the KeyModule flag for the overlay view model as a Factory of Boolean; get boxes the
 * always-true value that provide returns.
 */
package com.obnelia.launcher.ui.home.viewmodels;

import dagger.internal.Factory;

public final class RetroAchievementsOverlayViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  /**
   * Returns one shared instance, since the factory holds no state. The holder class delays
   * creating it until this first call.
   */
  public static RetroAchievementsOverlayViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return RetroAchievementsOverlayViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final RetroAchievementsOverlayViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new RetroAchievementsOverlayViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
