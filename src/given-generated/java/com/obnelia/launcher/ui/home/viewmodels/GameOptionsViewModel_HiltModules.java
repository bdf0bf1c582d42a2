package com.obnelia.launcher.ui.home.viewmodels;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class GameOptionsViewModel_HiltModules {
  private GameOptionsViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Only the entry's presence under this class key matters; the value is always true.
     */
    @Provides
    @IntoMap
    @LazyClassKey(GameOptionsViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Uses the same class key as KeyModule, so the two entries pair up.
     */
    @Binds
    @IntoMap
    @LazyClassKey(GameOptionsViewModel.class)
    public abstract ViewModel binds(GameOptionsViewModel viewmodel);
  }
}
