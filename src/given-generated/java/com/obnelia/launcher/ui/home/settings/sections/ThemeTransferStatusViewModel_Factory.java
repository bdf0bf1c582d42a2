/*
 * Creates ThemeTransferStatusViewModel for Dagger from one ThemeTransferManager. create() stores
 * the manager's Provider, and get() resolves it and passes the manager to newInstance, which calls
 * the constructor.
 */
package com.obnelia.launcher.ui.home.settings.sections;

import com.obnelia.launcher.data.themes.ThemeTransferManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ThemeTransferStatusViewModel_Factory implements Factory<ThemeTransferStatusViewModel> {
  private final Provider<ThemeTransferManager> managerProvider;

  public ThemeTransferStatusViewModel_Factory(Provider<ThemeTransferManager> managerProvider) {
    this.managerProvider = managerProvider;
  }

  @Override
  public ThemeTransferStatusViewModel get() {
    // The manager is fetched from the Provider on each get() and is never cached in this factory.
    return newInstance(managerProvider.get());
  }

  public static ThemeTransferStatusViewModel_Factory create(
      Provider<ThemeTransferManager> managerProvider) {
    return new ThemeTransferStatusViewModel_Factory(managerProvider);
  }

  public static ThemeTransferStatusViewModel newInstance(ThemeTransferManager manager) {
    return new ThemeTransferStatusViewModel(manager);
  }
}
