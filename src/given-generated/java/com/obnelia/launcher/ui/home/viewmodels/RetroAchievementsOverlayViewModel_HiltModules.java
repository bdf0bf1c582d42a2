/*
 * Registers RetroAchievementsOverlayViewModel with Hilt. BindsModule puts the view model into a
 * ViewModel map under its class key, and KeyModule puts true under the same key, which lists the
 * class as a Hilt view model.
 */
package com.obnelia.launcher.ui.home.viewmodels;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class RetroAchievementsOverlayViewModel_HiltModules {
  private RetroAchievementsOverlayViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The method has no body: Dagger fulfils it by returning the given view model as its ViewModel
     * supertype, keyed by class name so the class is not loaded just to build the map.
     */
    @Binds
    @IntoMap
    @LazyClassKey(
        RetroAchievementsOverlayViewModel.class
    )
    public abstract ViewModel binds(RetroAchievementsOverlayViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(
        RetroAchievementsOverlayViewModel.class
    )
    public static boolean provide() {
      return true;
    }
  }
}
