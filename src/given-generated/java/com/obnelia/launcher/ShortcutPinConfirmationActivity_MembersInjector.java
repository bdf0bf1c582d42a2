/*
 * Fills the five dependency fields of a ShortcutPinConfirmationActivity, one of which is a
 * CoroutineScope stored as applicationScope. It follows the same pattern as the secondary display
 * injector: one provider per field. injectMembers pulls one value from each provider in a fixed
 * order and passes it to a static method that assigns the activity field directly, so those fields
 * cannot be private on the activity.
 */
package com.obnelia.launcher;

import com.obnelia.launcher.data.repository.PlatformRepository;
import com.obnelia.launcher.domain.usecase.ScanRomsUseCase;
import com.obnelia.launcher.domain.usecase.SyncAndroidGamesUseCase;
import com.obnelia.launcher.events.AppEventBus;

import dagger.MembersInjector;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class ShortcutPinConfirmationActivity_MembersInjector implements MembersInjector<ShortcutPinConfirmationActivity> {
  /**
   * This class neither creates nor cancels the scope; it only passes along whatever the provider
   * returns.
   */
  private final Provider<CoroutineScope> applicationScopeProvider;

  private final Provider<PlatformRepository> platformRepositoryProvider;

  private final Provider<ScanRomsUseCase> scanRomsUseCaseProvider;

  private final Provider<SyncAndroidGamesUseCase> syncAndroidGamesUseCaseProvider;

  private final Provider<AppEventBus> appEventBusProvider;

  /**
   * Stores the providers without checking them. A null provider fails with a NullPointerException
   * only when injectMembers calls get on it.
   */
  public ShortcutPinConfirmationActivity_MembersInjector(
      Provider<CoroutineScope> applicationScopeProvider,
      Provider<PlatformRepository> platformRepositoryProvider,
      Provider<ScanRomsUseCase> scanRomsUseCaseProvider,
      Provider<SyncAndroidGamesUseCase> syncAndroidGamesUseCaseProvider,
      Provider<AppEventBus> appEventBusProvider) {
    this.applicationScopeProvider = applicationScopeProvider;
    this.platformRepositoryProvider = platformRepositoryProvider;
    this.scanRomsUseCaseProvider = scanRomsUseCaseProvider;
    this.syncAndroidGamesUseCaseProvider = syncAndroidGamesUseCaseProvider;
    this.appEventBusProvider = appEventBusProvider;
  }

  public static MembersInjector<ShortcutPinConfirmationActivity> create(
      Provider<CoroutineScope> applicationScopeProvider,
      Provider<PlatformRepository> platformRepositoryProvider,
      Provider<ScanRomsUseCase> scanRomsUseCaseProvider,
      Provider<SyncAndroidGamesUseCase> syncAndroidGamesUseCaseProvider,
      Provider<AppEventBus> appEventBusProvider) {
    return new ShortcutPinConfirmationActivity_MembersInjector(applicationScopeProvider, platformRepositoryProvider, scanRomsUseCaseProvider, syncAndroidGamesUseCaseProvider, appEventBusProvider);
  }

  /**
   * Assigns the five fields in the order below. If a provider throws, the fields before it stay
   * set and the later ones, down to appEventBus, are left unset.
   */
  @Override
  public void injectMembers(ShortcutPinConfirmationActivity instance) {
    injectApplicationScope(instance, applicationScopeProvider.get());
    injectPlatformRepository(instance, platformRepositoryProvider.get());
    injectScanRomsUseCase(instance, scanRomsUseCaseProvider.get());
    injectSyncAndroidGamesUseCase(instance, syncAndroidGamesUseCaseProvider.get());
    injectAppEventBus(instance, appEventBusProvider.get());
  }

  /**
   * Assigns the value as given, including null, and replaces any scope the instance already holds.
   */
  public static void injectApplicationScope(ShortcutPinConfirmationActivity instance,
      CoroutineScope applicationScope) {
    instance.applicationScope = applicationScope;
  }

  public static void injectPlatformRepository(ShortcutPinConfirmationActivity instance,
      PlatformRepository platformRepository) {
    instance.platformRepository = platformRepository;
  }

  public static void injectScanRomsUseCase(ShortcutPinConfirmationActivity instance,
      ScanRomsUseCase scanRomsUseCase) {
    instance.scanRomsUseCase = scanRomsUseCase;
  }

  public static void injectSyncAndroidGamesUseCase(ShortcutPinConfirmationActivity instance,
      SyncAndroidGamesUseCase syncAndroidGamesUseCase) {
    instance.syncAndroidGamesUseCase = syncAndroidGamesUseCase;
  }

  public static void injectAppEventBus(ShortcutPinConfirmationActivity instance,
      AppEventBus appEventBus) {
    instance.appEventBus = appEventBus;
  }
}
