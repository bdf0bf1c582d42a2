/*
 * Builds AndroidAppSelectionViewModel instances for Dagger from five providers: a selection-state
 * use case, an Android launch-target repository, a games sync use case, a ROM scan use case and
 * the app event bus. The factory instance stores the providers. On each get(), it pulls one value
 * from every provider and hands them to newInstance, which calls the view model constructor. The
 * static create and newInstance offer the same two steps separately, one without a factory
 * instance and one without providers.
 */
package com.obnelia.launcher.ui.home;

import com.obnelia.launcher.data.repository.PlatformAndroidLaunchTargetRepository;
import com.obnelia.launcher.domain.usecase.GetAndroidAppSelectionStateUseCase;
import com.obnelia.launcher.domain.usecase.ScanRomsUseCase;
import com.obnelia.launcher.domain.usecase.SyncAndroidGamesUseCase;
import com.obnelia.launcher.events.AppEventBus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AndroidAppSelectionViewModel_Factory implements Factory<AndroidAppSelectionViewModel> {
  /**
   * Providers are held unresolved, and nothing is fetched until get() runs. Whether a dependency
   * is shared or fresh therefore depends on the provider passed in, not on this class.
   */
  private final Provider<GetAndroidAppSelectionStateUseCase> getAndroidAppSelectionStateUseCaseProvider;

  private final Provider<PlatformAndroidLaunchTargetRepository> platformAndroidLaunchTargetRepositoryProvider;

  private final Provider<SyncAndroidGamesUseCase> syncAndroidGamesUseCaseProvider;

  private final Provider<ScanRomsUseCase> scanRomsUseCaseProvider;

  private final Provider<AppEventBus> appEventBusProvider;

  public AndroidAppSelectionViewModel_Factory(
      Provider<GetAndroidAppSelectionStateUseCase> getAndroidAppSelectionStateUseCaseProvider,
      Provider<PlatformAndroidLaunchTargetRepository> platformAndroidLaunchTargetRepositoryProvider,
      Provider<SyncAndroidGamesUseCase> syncAndroidGamesUseCaseProvider,
      Provider<ScanRomsUseCase> scanRomsUseCaseProvider, Provider<AppEventBus> appEventBusProvider) {
    this.getAndroidAppSelectionStateUseCaseProvider = getAndroidAppSelectionStateUseCaseProvider;
    this.platformAndroidLaunchTargetRepositoryProvider = platformAndroidLaunchTargetRepositoryProvider;
    this.syncAndroidGamesUseCaseProvider = syncAndroidGamesUseCaseProvider;
    this.scanRomsUseCaseProvider = scanRomsUseCaseProvider;
    this.appEventBusProvider = appEventBusProvider;
  }

  @Override
  public AndroidAppSelectionViewModel get() {
    // No instance is cached: each call resolves all five providers in constructor order and
    // returns a new view model. If any provider throws, no view model is built.
    return newInstance(getAndroidAppSelectionStateUseCaseProvider.get(), platformAndroidLaunchTargetRepositoryProvider.get(), syncAndroidGamesUseCaseProvider.get(), scanRomsUseCaseProvider.get(), appEventBusProvider.get());
  }

  public static AndroidAppSelectionViewModel_Factory create(
      Provider<GetAndroidAppSelectionStateUseCase> getAndroidAppSelectionStateUseCaseProvider,
      Provider<PlatformAndroidLaunchTargetRepository> platformAndroidLaunchTargetRepositoryProvider,
      Provider<SyncAndroidGamesUseCase> syncAndroidGamesUseCaseProvider,
      Provider<ScanRomsUseCase> scanRomsUseCaseProvider, Provider<AppEventBus> appEventBusProvider) {
    return new AndroidAppSelectionViewModel_Factory(getAndroidAppSelectionStateUseCaseProvider, platformAndroidLaunchTargetRepositoryProvider, syncAndroidGamesUseCaseProvider, scanRomsUseCaseProvider, appEventBusProvider);
  }

  /**
   * Takes already-resolved dependencies, so callers that hold the values can skip providers. The
   * argument order must match the view model constructor.
   */
  public static AndroidAppSelectionViewModel newInstance(
      GetAndroidAppSelectionStateUseCase getAndroidAppSelectionStateUseCase,
      PlatformAndroidLaunchTargetRepository platformAndroidLaunchTargetRepository,
      SyncAndroidGamesUseCase syncAndroidGamesUseCase, ScanRomsUseCase scanRomsUseCase,
      AppEventBus appEventBus) {
    return new AndroidAppSelectionViewModel(getAndroidAppSelectionStateUseCase, platformAndroidLaunchTargetRepository, syncAndroidGamesUseCase, scanRomsUseCase, appEventBus);
  }
}
