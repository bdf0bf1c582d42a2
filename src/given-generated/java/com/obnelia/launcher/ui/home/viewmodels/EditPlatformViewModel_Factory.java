/*
 * Builds EditPlatformViewModel for Dagger from eight dependencies: repositories for ROMs, user
 * collections, emulators, platforms, platform JSON and user players, plus the app event bus and
 * Android's PackageManager. create() stores eight Provider handles. get() resolves each handle
 * once per call and forwards the values to newInstance, which invokes the constructor. Callers
 * that already hold the dependencies can use newInstance directly and skip the Provider lookups.
 */
package com.obnelia.launcher.ui.home.viewmodels;

import android.content.pm.PackageManager;

import com.obnelia.launcher.data.repository.EmulatorRepository;
import com.obnelia.launcher.data.repository.PlatformJsonRepository;
import com.obnelia.launcher.data.repository.PlatformRepository;
import com.obnelia.launcher.data.repository.RomRepository;
import com.obnelia.launcher.data.repository.UserCollectionRepository;
import com.obnelia.launcher.data.repository.UserPlayerRepository;
import com.obnelia.launcher.events.AppEventBus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EditPlatformViewModel_Factory implements Factory<EditPlatformViewModel> {
  /**
   * Fields keep Provider handles rather than values, so dependencies are resolved only when get()
   * runs, not when the factory is created.
   */
  private final Provider<RomRepository> romRepositoryProvider;

  private final Provider<UserCollectionRepository> userCollectionRepositoryProvider;

  private final Provider<AppEventBus> appEventBusProvider;

  private final Provider<EmulatorRepository> emulatorRepositoryProvider;

  private final Provider<PlatformRepository> platformRepositoryProvider;

  private final Provider<PlatformJsonRepository> platformJsonRepositoryProvider;

  private final Provider<UserPlayerRepository> userPlayerRepositoryProvider;

  /**
   * PackageManager is an Android framework type, supplied by whatever binding the component
   * provides for it.
   */
  private final Provider<PackageManager> packageManagerProvider;

  public EditPlatformViewModel_Factory(Provider<RomRepository> romRepositoryProvider,
      Provider<UserCollectionRepository> userCollectionRepositoryProvider,
      Provider<AppEventBus> appEventBusProvider,
      Provider<EmulatorRepository> emulatorRepositoryProvider,
      Provider<PlatformRepository> platformRepositoryProvider,
      Provider<PlatformJsonRepository> platformJsonRepositoryProvider,
      Provider<UserPlayerRepository> userPlayerRepositoryProvider,
      Provider<PackageManager> packageManagerProvider) {
    // Each constructor parameter is copied into its same-named field, with no null checks.
    this.romRepositoryProvider = romRepositoryProvider;
    this.userCollectionRepositoryProvider = userCollectionRepositoryProvider;
    this.appEventBusProvider = appEventBusProvider;
    this.emulatorRepositoryProvider = emulatorRepositoryProvider;
    this.platformRepositoryProvider = platformRepositoryProvider;
    this.platformJsonRepositoryProvider = platformJsonRepositoryProvider;
    this.userPlayerRepositoryProvider = userPlayerRepositoryProvider;
    this.packageManagerProvider = packageManagerProvider;
  }

  @Override
  public EditPlatformViewModel get() {
    // Providers are resolved left to right in constructor order. If one throws, the later ones are
    // not resolved and no ViewModel is built.
    return newInstance(romRepositoryProvider.get(), userCollectionRepositoryProvider.get(), appEventBusProvider.get(), emulatorRepositoryProvider.get(), platformRepositoryProvider.get(), platformJsonRepositoryProvider.get(), userPlayerRepositoryProvider.get(), packageManagerProvider.get());
  }

  public static EditPlatformViewModel_Factory create(
      Provider<RomRepository> romRepositoryProvider,
      Provider<UserCollectionRepository> userCollectionRepositoryProvider,
      Provider<AppEventBus> appEventBusProvider,
      Provider<EmulatorRepository> emulatorRepositoryProvider,
      Provider<PlatformRepository> platformRepositoryProvider,
      Provider<PlatformJsonRepository> platformJsonRepositoryProvider,
      Provider<UserPlayerRepository> userPlayerRepositoryProvider,
      Provider<PackageManager> packageManagerProvider) {
    // Each call returns a new factory object, and nothing is cached between calls.
    return new EditPlatformViewModel_Factory(romRepositoryProvider, userCollectionRepositoryProvider, appEventBusProvider, emulatorRepositoryProvider, platformRepositoryProvider, platformJsonRepositoryProvider, userPlayerRepositoryProvider, packageManagerProvider);
  }

  public static EditPlatformViewModel newInstance(RomRepository romRepository,
      UserCollectionRepository userCollectionRepository, AppEventBus appEventBus,
      EmulatorRepository emulatorRepository, PlatformRepository platformRepository,
      PlatformJsonRepository platformJsonRepository, UserPlayerRepository userPlayerRepository,
      PackageManager packageManager) {
    // Argument order must match the EditPlatformViewModel constructor: the ROM, user collection,
    // event bus, emulator, platform, platform JSON and user player dependencies, then
    // PackageManager.
    return new EditPlatformViewModel(romRepository, userCollectionRepository, appEventBus, emulatorRepository, platformRepository, platformJsonRepository, userPlayerRepository, packageManager);
  }
}
