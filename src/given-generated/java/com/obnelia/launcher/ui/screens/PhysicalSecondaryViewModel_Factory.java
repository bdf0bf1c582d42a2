/*
 * Builds PhysicalSecondaryViewModel instances for Dagger by pulling one SecondaryScreenPreferences
 * and one DualScreenManager from the held providers on each get call and passing them, in that
 * order, to the constructor through newInstance. create only wraps a pair of providers without
 * resolving them, so dependencies are fetched only when get runs.
 */
package com.obnelia.launcher.ui.screens;

import com.obnelia.launcher.data.preferences.SecondaryScreenPreferences;
import com.obnelia.launcher.managers.DualScreenManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PhysicalSecondaryViewModel_Factory implements Factory<PhysicalSecondaryViewModel> {
  private final Provider<SecondaryScreenPreferences> preferencesProvider;

  private final Provider<DualScreenManager> dualScreenManagerProvider;

  public PhysicalSecondaryViewModel_Factory(
      Provider<SecondaryScreenPreferences> preferencesProvider,
      Provider<DualScreenManager> dualScreenManagerProvider) {
    this.preferencesProvider = preferencesProvider;
    this.dualScreenManagerProvider = dualScreenManagerProvider;
  }

  @Override
  public PhysicalSecondaryViewModel get() {
    // Providers are resolved here rather than in the constructor, so each call receives whatever
    // instances the bindings supply at that moment, and a new view model is built every time.
    return newInstance(preferencesProvider.get(), dualScreenManagerProvider.get());
  }

  public static PhysicalSecondaryViewModel_Factory create(
      Provider<SecondaryScreenPreferences> preferencesProvider,
      Provider<DualScreenManager> dualScreenManagerProvider) {
    return new PhysicalSecondaryViewModel_Factory(preferencesProvider, dualScreenManagerProvider);
  }

  public static PhysicalSecondaryViewModel newInstance(SecondaryScreenPreferences preferences,
      DualScreenManager dualScreenManager) {
    return new PhysicalSecondaryViewModel(preferences, dualScreenManager);
  }
}
