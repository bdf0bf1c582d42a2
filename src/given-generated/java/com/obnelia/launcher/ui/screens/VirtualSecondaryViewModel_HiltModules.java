/*
 * Hooks VirtualSecondaryViewModel into Hilt's view model lookup via two Dagger modules keyed by
 * that class: BindsModule contributes the instance to a ViewModel map, while KeyModule contributes
 * a constant true to a boolean map.
 */
package com.obnelia.launcher.ui.screens;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class VirtualSecondaryViewModel_HiltModules {
  private VirtualSecondaryViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(VirtualSecondaryViewModel.class)
    public abstract ViewModel binds(VirtualSecondaryViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(VirtualSecondaryViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
