/*
 * Wraps EditPlatformViewModel_HiltModules.KeyModule.provide() as a Dagger Factory<Boolean> whose
 * get() returns that constant true, boxed.
 */
package com.obnelia.launcher.ui.home.viewmodels;

import dagger.internal.Factory;

public final class EditPlatformViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static EditPlatformViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return EditPlatformViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * In this lazy holder, the shared factory is created once, when create() first loads the nested
   * class.
   */
  private static final class InstanceHolder {
    private static final EditPlatformViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new EditPlatformViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
