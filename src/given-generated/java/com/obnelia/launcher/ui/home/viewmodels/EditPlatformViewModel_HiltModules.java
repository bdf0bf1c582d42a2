/*
 * Registers EditPlatformViewModel with Hilt through two Dagger modules that use the same class
 * key.
 */
package com.obnelia.launcher.ui.home.viewmodels;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class EditPlatformViewModel_HiltModules {
  private EditPlatformViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Binds the concrete ViewModel into the ViewModel map without a provider method; LazyClassKey
     * stores the key by class name.
     */
    @Binds
    @IntoMap
    @LazyClassKey(EditPlatformViewModel.class)
    public abstract ViewModel binds(EditPlatformViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(EditPlatformViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
