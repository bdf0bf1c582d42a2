/*
 * Registers AndroidAppSelectionViewModel with Dagger through two map contributions keyed by the
 * same class. BindsModule adds the view model under the ViewModel type, and KeyModule adds a true
 * flag under that key.
 */
package com.obnelia.launcher.ui.home;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AndroidAppSelectionViewModel_HiltModules {
  private AndroidAppSelectionViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(AndroidAppSelectionViewModel.class)
    public abstract ViewModel binds(AndroidAppSelectionViewModel viewModel);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AndroidAppSelectionViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
