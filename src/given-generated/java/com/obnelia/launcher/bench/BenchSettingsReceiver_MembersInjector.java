/*
 * Fills the appSettingsRepository and dualScreenManager fields of an already constructed
 * BenchSettingsReceiver instead of passing them to a constructor. injectMembers takes one value
 * from each provider and delegates to the two static setters, which write the fields directly.
 * Those fields must therefore be visible to this package, and they stay unset until injectMembers
 * has run.
 */
package com.obnelia.launcher.bench;

import com.obnelia.launcher.data.repositories.AppSettingsRepository;
import com.obnelia.launcher.managers.DualScreenManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BenchSettingsReceiver_MembersInjector implements MembersInjector<BenchSettingsReceiver> {
  private final Provider<AppSettingsRepository> appSettingsRepositoryProvider;

  private final Provider<DualScreenManager> dualScreenManagerProvider;

  public BenchSettingsReceiver_MembersInjector(
      Provider<AppSettingsRepository> appSettingsRepositoryProvider,
      Provider<DualScreenManager> dualScreenManagerProvider) {
    this.appSettingsRepositoryProvider = appSettingsRepositoryProvider;
    this.dualScreenManagerProvider = dualScreenManagerProvider;
  }

  public static MembersInjector<BenchSettingsReceiver> create(
      Provider<AppSettingsRepository> appSettingsRepositoryProvider,
      Provider<DualScreenManager> dualScreenManagerProvider) {
    return new BenchSettingsReceiver_MembersInjector(appSettingsRepositoryProvider, dualScreenManagerProvider);
  }

  @Override
  public void injectMembers(BenchSettingsReceiver instance) {
    // The app settings repository is assigned before the dual screen manager is requested. If the
    // second provider throws, the first field stays assigned.
    injectAppSettingsRepository(instance, appSettingsRepositoryProvider.get());
    injectDualScreenManager(instance, dualScreenManagerProvider.get());
  }

  /**
   * The static setter needs no provider and overwrites any value already in the field.
   */
  public static void injectAppSettingsRepository(BenchSettingsReceiver instance,
      AppSettingsRepository appSettingsRepository) {
    instance.appSettingsRepository = appSettingsRepository;
  }

  public static void injectDualScreenManager(BenchSettingsReceiver instance,
      DualScreenManager dualScreenManager) {
    instance.dualScreenManager = dualScreenManager;
  }
}
