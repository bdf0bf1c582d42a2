/*
 * Supplies KeyModule's entry value, which is always true, through one shared factory instance.
 */
package com.obnelia.launcher.ui.home.viewmodels;

import dagger.internal.Factory;

public final class ScrapingViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ScrapingViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ScrapingViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class is initialised only when create first reads INSTANCE, and JVM class
   * initialisation creates it exactly once even under concurrent calls.
   */
  private static final class InstanceHolder {
    private static final ScrapingViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ScrapingViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
