/*
 * Registers PlatformOptionsViewModel with Hilt through two entries under the same class key.
 * BindsModule maps the class to the view model itself, and KeyModule maps it to true, which lists
 * the class as a Hilt view model.
 */
package com.obnelia.launcher.ui.home.viewmodels;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PlatformOptionsViewModel_HiltModules {
  private PlatformOptionsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * LazyClassKey keys the entry by the class name, so building the map does not load the class.
     */
    @Binds
    @IntoMap
    @LazyClassKey(
        PlatformOptionsViewModel.class
    )
    public abstract ViewModel binds(PlatformOptionsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(
        PlatformOptionsViewModel.class
    )
    public static boolean provide() {
      return true;
    }
  }
}
