/*
 * Supplies the KeyModule flag as a Dagger factory. create returns one shared instance held in a
 * nested holder class, and get boxes the value of KeyModule.provide, which is always true.
 */
package com.obnelia.launcher.ui.home;

import dagger.internal.Factory;

public final class AndroidAppSelectionViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AndroidAppSelectionViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AndroidAppSelectionViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final AndroidAppSelectionViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AndroidAppSelectionViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
