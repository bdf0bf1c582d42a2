/*
 * Registers ThemeHubViewModel in two map multibindings keyed by its class. KeyModule adds a true
 * marker entry, and BindsModule maps the same key to the injected view model, typed as a
 * ViewModel.
 */
package com.obnelia.launcher.ui.home.viewmodels;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ThemeHubViewModel_HiltModules {
  /**
   * This is a holder for the two modules only. The private constructor keeps it from being
   * instantiated.
   */
  private ThemeHubViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ThemeHubViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ThemeHubViewModel.class)
    public abstract ViewModel binds(ThemeHubViewModel vm);
  }
}
