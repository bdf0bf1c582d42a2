/*
 * Registers ThemeTransferStatusViewModel with Hilt through two Dagger modules. BindsModule maps
 * the class key to the ViewModel itself, and KeyModule maps the same key to true.
 */
package com.obnelia.launcher.ui.home.settings.sections;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ThemeTransferStatusViewModel_HiltModules {
  private ThemeTransferStatusViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * LazyClassKey keys the map entry by class name, so the ViewModel class need not be loaded
     * when the map is built.
     */
    @Binds
    @IntoMap
    @LazyClassKey(ThemeTransferStatusViewModel.class)
    public abstract ViewModel binds(ThemeTransferStatusViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ThemeTransferStatusViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
