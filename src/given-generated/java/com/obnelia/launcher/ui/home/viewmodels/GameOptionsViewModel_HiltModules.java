/*
 * Registers GameOptionsViewModel with Hilt through two Dagger modules keyed by the same class.
 * KeyModule, installed in ActivityRetainedComponent, marks the class as a known ViewModel key.
 * BindsModule, installed in ViewModelComponent, maps that key to the injected instance. Both keys
 * must name the same class.
 */
package com.obnelia.launcher.ui.home.viewmodels;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class GameOptionsViewModel_HiltModules {
  /**
   * Private constructor keeps this class as a holder for the modules only.
   */
  private GameOptionsViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(GameOptionsViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(GameOptionsViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(GameOptionsViewModel viewmodel);
  }
}
