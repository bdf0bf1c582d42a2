/*
 * Lets Dagger build HomeViewModel instances by holding one Provider for each of the view model's
 * constructor dependencies and fetching their values only when an instance is requested. The
 * constructor and the static create method store the 33 providers and fetch nothing. Each get call
 * pulls one value from every provider in a fixed order and passes the results to newInstance,
 * which calls the HomeViewModel constructor directly. Arguments go by position at every step, so
 * the constructor, create, newInstance and the HomeViewModel constructor must keep their
 * parameters in one order.
 */
package com.obnelia.launcher.ui.home.viewmodels;

import android.content.Context;

import com.obnelia.launcher.audio.BackgroundMusicManager;
import com.obnelia.launcher.data.repositories.AndroidAppIconCoverRepository;
import com.obnelia.launcher.data.repositories.AppSettingsRepository;
import com.obnelia.launcher.data.repositories.OverlayRepository;
import com.obnelia.launcher.data.repositories.RetroAchievementsRepository;
import com.obnelia.launcher.data.repository.AndroidAppOverrideRepository;
import com.obnelia.launcher.data.repository.EmulatorRepository;
import com.obnelia.launcher.data.repository.PlatformJsonRepository;
import com.obnelia.launcher.data.repository.PlatformRepository;
import com.obnelia.launcher.data.repository.RomRepository;
import com.obnelia.launcher.data.repository.UserCollectionRepository;
import com.obnelia.launcher.data.repository.UserPlayerRepository;
import com.obnelia.launcher.data.themes.GetOverlayPickerOptionsUseCase;
import com.obnelia.launcher.data.themes.GetPlatformOverlayCardsUseCase;
import com.obnelia.launcher.data.themes.ThemeRepository;
import com.obnelia.launcher.domain.usecase.GetHomeDataUseCase;
import com.obnelia.launcher.domain.usecase.GetInstalledAppsUseCase;
import com.obnelia.launcher.domain.usecase.GetPinnedShortcutsUseCase;
import com.obnelia.launcher.domain.usecase.ScanRomsUseCase;
import com.obnelia.launcher.domain.usecase.SyncAndroidGamesUseCase;
import com.obnelia.launcher.domain.usecase.retroachievements.BackfillRaLatestUnlocksUseCase;
import com.obnelia.launcher.domain.usecase.retroachievements.BuildWallGameAchievementsPreviewUseCase;
import com.obnelia.launcher.domain.usecase.retroachievements.LoadPlatformRaProgressUseCase;
import com.obnelia.launcher.domain.usecase.retroachievements.PrefetchPlatformRaDataUseCase;
import com.obnelia.launcher.domain.usecase.retroachievements.SeedRecentRaUnlocksUseCase;
import com.obnelia.launcher.events.AppEventBus;
import com.obnelia.launcher.managers.AutoUpdateManager;
import com.obnelia.launcher.managers.DualScreenManager;
import com.obnelia.launcher.managers.HomeSessionStore;
import com.obnelia.launcher.managers.PlatformImageManager;
import com.obnelia.launcher.ui.home.AppBrightnessController;
import com.obnelia.launcher.ui.home.AppVolumeController;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Implementing dagger.internal.Factory lets callers use this class as a javax.inject.Provider of
 * HomeViewModel. The factory caches no view model: every get call builds a new one. Whether a
 * single view model is reused is up to the code that holds this factory.
 */
public final class HomeViewModel_Factory implements Factory<HomeViewModel> {
  /**
   * Each field below holds the provider for exactly one HomeViewModel constructor argument, in the
   * order of that constructor's parameters. All are final and set once in the constructor, so the
   * providers cannot change after construction. The factory keeps no other state, which means two
   * get calls differ only in what the providers return.
   */
  private final Provider<GetHomeDataUseCase> getHomeDataUseCaseProvider;

  private final Provider<RomRepository> romRepositoryProvider;

  private final Provider<PlatformRepository> platformRepositoryProvider;

  private final Provider<UserCollectionRepository> userCollectionRepositoryProvider;

  private final Provider<GetInstalledAppsUseCase> getInstalledAppsUseCaseProvider;

  private final Provider<GetPinnedShortcutsUseCase> getPinnedShortcutsUseCaseProvider;

  private final Provider<AppSettingsRepository> appSettingsRepositoryProvider;

  private final Provider<ScanRomsUseCase> scanRomsUseCaseProvider;

  private final Provider<SyncAndroidGamesUseCase> syncAndroidGamesUseCaseProvider;

  private final Provider<AndroidAppIconCoverRepository> androidAppIconCoverRepositoryProvider;

  private final Provider<AndroidAppOverrideRepository> androidAppOverrideRepositoryProvider;

  private final Provider<DualScreenManager> dualScreenManagerProvider;

  private final Provider<BackgroundMusicManager> backgroundMusicManagerProvider;

  private final Provider<EmulatorRepository> emulatorRepositoryProvider;

  private final Provider<AppEventBus> appEventBusProvider;

  private final Provider<OverlayRepository> overlayRepositoryProvider;

  private final Provider<PlatformImageManager> platformImageManagerProvider;

  private final Provider<AutoUpdateManager> autoUpdateManagerProvider;

  private final Provider<HomeSessionStore> homeSessionStoreProvider;

  private final Provider<AppVolumeController> volumeControllerProvider;

  private final Provider<AppBrightnessController> brightnessControllerProvider;

  private final Provider<BuildWallGameAchievementsPreviewUseCase> buildWallGameAchievementsPreviewProvider;

  private final Provider<LoadPlatformRaProgressUseCase> loadPlatformRaProgressProvider;

  private final Provider<PrefetchPlatformRaDataUseCase> prefetchPlatformRaDataProvider;

  private final Provider<SeedRecentRaUnlocksUseCase> seedRecentRaUnlocksProvider;

  private final Provider<BackfillRaLatestUnlocksUseCase> backfillRaLatestUnlocksProvider;

  private final Provider<RetroAchievementsRepository> retroAchievementsRepositoryProvider;

  private final Provider<UserPlayerRepository> userPlayerRepositoryProvider;

  private final Provider<PlatformJsonRepository> platformJsonRepositoryProvider;

  private final Provider<ThemeRepository> themeRepositoryProvider;

  private final Provider<GetOverlayPickerOptionsUseCase> getOverlayPickerOptionsUseCaseProvider;

  private final Provider<GetPlatformOverlayCardsUseCase> getPlatformOverlayCardsUseCaseProvider;

  /**
   * The Android Context is the last argument in every parameter list here. It comes through a
   * provider like the other dependencies and is not passed to the factory as a ready value.
   */
  private final Provider<Context> contextProvider;

  /**
   * Stores the providers without calling get on any of them, so building the factory creates no
   * dependency and cannot fail because a dependency fails to build. Nothing here checks for null.
   * A null provider shows up only as a NullPointerException on the first get call, and it is
   * raised when get reaches that provider's position in the argument list.
   */
  public HomeViewModel_Factory(Provider<GetHomeDataUseCase> getHomeDataUseCaseProvider,
      Provider<RomRepository> romRepositoryProvider,
      Provider<PlatformRepository> platformRepositoryProvider,
      Provider<UserCollectionRepository> userCollectionRepositoryProvider,
      Provider<GetInstalledAppsUseCase> getInstalledAppsUseCaseProvider,
      Provider<GetPinnedShortcutsUseCase> getPinnedShortcutsUseCaseProvider,
      Provider<AppSettingsRepository> appSettingsRepositoryProvider,
      Provider<ScanRomsUseCase> scanRomsUseCaseProvider,
      Provider<SyncAndroidGamesUseCase> syncAndroidGamesUseCaseProvider,
      Provider<AndroidAppIconCoverRepository> androidAppIconCoverRepositoryProvider,
      Provider<AndroidAppOverrideRepository> androidAppOverrideRepositoryProvider,
      Provider<DualScreenManager> dualScreenManagerProvider,
      Provider<BackgroundMusicManager> backgroundMusicManagerProvider,
      Provider<EmulatorRepository> emulatorRepositoryProvider,
      Provider<AppEventBus> appEventBusProvider,
      Provider<OverlayRepository> overlayRepositoryProvider,
      Provider<PlatformImageManager> platformImageManagerProvider,
      Provider<AutoUpdateManager> autoUpdateManagerProvider,
      Provider<HomeSessionStore> homeSessionStoreProvider,
      Provider<AppVolumeController> volumeControllerProvider,
      Provider<AppBrightnessController> brightnessControllerProvider,
      Provider<BuildWallGameAchievementsPreviewUseCase> buildWallGameAchievementsPreviewProvider,
      Provider<LoadPlatformRaProgressUseCase> loadPlatformRaProgressProvider,
      Provider<PrefetchPlatformRaDataUseCase> prefetchPlatformRaDataProvider,
      Provider<SeedRecentRaUnlocksUseCase> seedRecentRaUnlocksProvider,
      Provider<BackfillRaLatestUnlocksUseCase> backfillRaLatestUnlocksProvider,
      Provider<RetroAchievementsRepository> retroAchievementsRepositoryProvider,
      Provider<UserPlayerRepository> userPlayerRepositoryProvider,
      Provider<PlatformJsonRepository> platformJsonRepositoryProvider,
      Provider<ThemeRepository> themeRepositoryProvider,
      Provider<GetOverlayPickerOptionsUseCase> getOverlayPickerOptionsUseCaseProvider,
      Provider<GetPlatformOverlayCardsUseCase> getPlatformOverlayCardsUseCaseProvider,
      Provider<Context> contextProvider) {
    // These are plain assignments, and their order does not matter. What matters is that each
    // field receives the parameter of its own type, because get reads the fields by name and
    // passes their values on by position.
    this.getHomeDataUseCaseProvider = getHomeDataUseCaseProvider;
    this.romRepositoryProvider = romRepositoryProvider;
    this.platformRepositoryProvider = platformRepositoryProvider;
    this.userCollectionRepositoryProvider = userCollectionRepositoryProvider;
    this.getInstalledAppsUseCaseProvider = getInstalledAppsUseCaseProvider;
    this.getPinnedShortcutsUseCaseProvider = getPinnedShortcutsUseCaseProvider;
    this.appSettingsRepositoryProvider = appSettingsRepositoryProvider;
    this.scanRomsUseCaseProvider = scanRomsUseCaseProvider;
    this.syncAndroidGamesUseCaseProvider = syncAndroidGamesUseCaseProvider;
    this.androidAppIconCoverRepositoryProvider = androidAppIconCoverRepositoryProvider;
    this.androidAppOverrideRepositoryProvider = androidAppOverrideRepositoryProvider;
    this.dualScreenManagerProvider = dualScreenManagerProvider;
    this.backgroundMusicManagerProvider = backgroundMusicManagerProvider;
    this.emulatorRepositoryProvider = emulatorRepositoryProvider;
    this.appEventBusProvider = appEventBusProvider;
    this.overlayRepositoryProvider = overlayRepositoryProvider;
    this.platformImageManagerProvider = platformImageManagerProvider;
    this.autoUpdateManagerProvider = autoUpdateManagerProvider;
    this.homeSessionStoreProvider = homeSessionStoreProvider;
    this.volumeControllerProvider = volumeControllerProvider;
    this.brightnessControllerProvider = brightnessControllerProvider;
    this.buildWallGameAchievementsPreviewProvider = buildWallGameAchievementsPreviewProvider;
    this.loadPlatformRaProgressProvider = loadPlatformRaProgressProvider;
    this.prefetchPlatformRaDataProvider = prefetchPlatformRaDataProvider;
    this.seedRecentRaUnlocksProvider = seedRecentRaUnlocksProvider;
    this.backfillRaLatestUnlocksProvider = backfillRaLatestUnlocksProvider;
    this.retroAchievementsRepositoryProvider = retroAchievementsRepositoryProvider;
    this.userPlayerRepositoryProvider = userPlayerRepositoryProvider;
    this.platformJsonRepositoryProvider = platformJsonRepositoryProvider;
    this.themeRepositoryProvider = themeRepositoryProvider;
    this.getOverlayPickerOptionsUseCaseProvider = getOverlayPickerOptionsUseCaseProvider;
    this.getPlatformOverlayCardsUseCaseProvider = getPlatformOverlayCardsUseCaseProvider;
    this.contextProvider = contextProvider;
  }

  /**
   * Satisfies Provider.get. It takes no arguments, so every input to the view model comes from the
   * stored providers.
   */
  @Override
  public HomeViewModel get() {
    // Java evaluates these arguments left to right, so dependencies are requested in constructor
    // order, from the home-data use case through to the Context. If any provider throws, the
    // providers after it are never asked and no HomeViewModel is built. The result is always a new
    // object, because newInstance uses the new operator. Whether the dependencies inside it are
    // shared with other objects depends on what each provider returns, which this method does not
    // control.
    return newInstance(getHomeDataUseCaseProvider.get(), romRepositoryProvider.get(), platformRepositoryProvider.get(), userCollectionRepositoryProvider.get(), getInstalledAppsUseCaseProvider.get(), getPinnedShortcutsUseCaseProvider.get(), appSettingsRepositoryProvider.get(), scanRomsUseCaseProvider.get(), syncAndroidGamesUseCaseProvider.get(), androidAppIconCoverRepositoryProvider.get(), androidAppOverrideRepositoryProvider.get(), dualScreenManagerProvider.get(), backgroundMusicManagerProvider.get(), emulatorRepositoryProvider.get(), appEventBusProvider.get(), overlayRepositoryProvider.get(), platformImageManagerProvider.get(), autoUpdateManagerProvider.get(), homeSessionStoreProvider.get(), volumeControllerProvider.get(), brightnessControllerProvider.get(), buildWallGameAchievementsPreviewProvider.get(), loadPlatformRaProgressProvider.get(), prefetchPlatformRaDataProvider.get(), seedRecentRaUnlocksProvider.get(), backfillRaLatestUnlocksProvider.get(), retroAchievementsRepositoryProvider.get(), userPlayerRepositoryProvider.get(), platformJsonRepositoryProvider.get(), themeRepositoryProvider.get(), getOverlayPickerOptionsUseCaseProvider.get(), getPlatformOverlayCardsUseCaseProvider.get(), contextProvider.get());
  }

  /**
   * Static entry point with the same parameters as the constructor and the same effect. It only
   * forwards the providers, so the constructor's rules on order and on null apply here unchanged.
   */
  public static HomeViewModel_Factory create(
      Provider<GetHomeDataUseCase> getHomeDataUseCaseProvider,
      Provider<RomRepository> romRepositoryProvider,
      Provider<PlatformRepository> platformRepositoryProvider,
      Provider<UserCollectionRepository> userCollectionRepositoryProvider,
      Provider<GetInstalledAppsUseCase> getInstalledAppsUseCaseProvider,
      Provider<GetPinnedShortcutsUseCase> getPinnedShortcutsUseCaseProvider,
      Provider<AppSettingsRepository> appSettingsRepositoryProvider,
      Provider<ScanRomsUseCase> scanRomsUseCaseProvider,
      Provider<SyncAndroidGamesUseCase> syncAndroidGamesUseCaseProvider,
      Provider<AndroidAppIconCoverRepository> androidAppIconCoverRepositoryProvider,
      Provider<AndroidAppOverrideRepository> androidAppOverrideRepositoryProvider,
      Provider<DualScreenManager> dualScreenManagerProvider,
      Provider<BackgroundMusicManager> backgroundMusicManagerProvider,
      Provider<EmulatorRepository> emulatorRepositoryProvider,
      Provider<AppEventBus> appEventBusProvider,
      Provider<OverlayRepository> overlayRepositoryProvider,
      Provider<PlatformImageManager> platformImageManagerProvider,
      Provider<AutoUpdateManager> autoUpdateManagerProvider,
      Provider<HomeSessionStore> homeSessionStoreProvider,
      Provider<AppVolumeController> volumeControllerProvider,
      Provider<AppBrightnessController> brightnessControllerProvider,
      Provider<BuildWallGameAchievementsPreviewUseCase> buildWallGameAchievementsPreviewProvider,
      Provider<LoadPlatformRaProgressUseCase> loadPlatformRaProgressProvider,
      Provider<PrefetchPlatformRaDataUseCase> prefetchPlatformRaDataProvider,
      Provider<SeedRecentRaUnlocksUseCase> seedRecentRaUnlocksProvider,
      Provider<BackfillRaLatestUnlocksUseCase> backfillRaLatestUnlocksProvider,
      Provider<RetroAchievementsRepository> retroAchievementsRepositoryProvider,
      Provider<UserPlayerRepository> userPlayerRepositoryProvider,
      Provider<PlatformJsonRepository> platformJsonRepositoryProvider,
      Provider<ThemeRepository> themeRepositoryProvider,
      Provider<GetOverlayPickerOptionsUseCase> getOverlayPickerOptionsUseCaseProvider,
      Provider<GetPlatformOverlayCardsUseCase> getPlatformOverlayCardsUseCaseProvider,
      Provider<Context> contextProvider) {
    // Forwards the providers in their declared order. Provider is invariant in its type argument
    // and all 33 type arguments differ, so passing the providers in the wrong order fails to
    // compile instead of wiring the wrong dependency.
    return new HomeViewModel_Factory(getHomeDataUseCaseProvider, romRepositoryProvider, platformRepositoryProvider, userCollectionRepositoryProvider, getInstalledAppsUseCaseProvider, getPinnedShortcutsUseCaseProvider, appSettingsRepositoryProvider, scanRomsUseCaseProvider, syncAndroidGamesUseCaseProvider, androidAppIconCoverRepositoryProvider, androidAppOverrideRepositoryProvider, dualScreenManagerProvider, backgroundMusicManagerProvider, emulatorRepositoryProvider, appEventBusProvider, overlayRepositoryProvider, platformImageManagerProvider, autoUpdateManagerProvider, homeSessionStoreProvider, volumeControllerProvider, brightnessControllerProvider, buildWallGameAchievementsPreviewProvider, loadPlatformRaProgressProvider, prefetchPlatformRaDataProvider, seedRecentRaUnlocksProvider, backfillRaLatestUnlocksProvider, retroAchievementsRepositoryProvider, userPlayerRepositoryProvider, platformJsonRepositoryProvider, themeRepositoryProvider, getOverlayPickerOptionsUseCaseProvider, getPlatformOverlayCardsUseCaseProvider, contextProvider);
  }

  /**
   * Builds a HomeViewModel from dependencies that are already resolved, without going through any
   * provider. get uses it after fetching from the providers, and a caller can use it to build a
   * view model from chosen instances. It adds no checks or defaults: each argument reaches the
   * HomeViewModel constructor exactly as given, in the same position.
   */
  public static HomeViewModel newInstance(GetHomeDataUseCase getHomeDataUseCase,
      RomRepository romRepository, PlatformRepository platformRepository,
      UserCollectionRepository userCollectionRepository,
      GetInstalledAppsUseCase getInstalledAppsUseCase,
      GetPinnedShortcutsUseCase getPinnedShortcutsUseCase,
      AppSettingsRepository appSettingsRepository, ScanRomsUseCase scanRomsUseCase,
      SyncAndroidGamesUseCase syncAndroidGamesUseCase,
      AndroidAppIconCoverRepository androidAppIconCoverRepository,
      AndroidAppOverrideRepository androidAppOverrideRepository,
      DualScreenManager dualScreenManager, BackgroundMusicManager backgroundMusicManager,
      EmulatorRepository emulatorRepository, AppEventBus appEventBus,
      OverlayRepository overlayRepository, PlatformImageManager platformImageManager,
      AutoUpdateManager autoUpdateManager, HomeSessionStore homeSessionStore,
      AppVolumeController volumeController, AppBrightnessController brightnessController,
      BuildWallGameAchievementsPreviewUseCase buildWallGameAchievementsPreviewUseCase,
      LoadPlatformRaProgressUseCase loadPlatformRaProgressUseCase,
      PrefetchPlatformRaDataUseCase prefetchPlatformRaDataUseCase,
      SeedRecentRaUnlocksUseCase seedRecentRaUnlocksUseCase,
      BackfillRaLatestUnlocksUseCase backfillRaLatestUnlocksUseCase,
      RetroAchievementsRepository retroAchievementsRepository,
      UserPlayerRepository userPlayerRepository, PlatformJsonRepository platformJsonRepository,
      ThemeRepository themeRepository,
      GetOverlayPickerOptionsUseCase getOverlayPickerOptionsUseCase,
      GetPlatformOverlayCardsUseCase getPlatformOverlayCardsUseCase, Context context) {
    // This is the factory's only call to the HomeViewModel constructor. If that constructor's
    // parameters change, this call, the newInstance signature, the fields, the constructor, create
    // and get must all change together and keep one order.
    return new HomeViewModel(getHomeDataUseCase, romRepository, platformRepository, userCollectionRepository, getInstalledAppsUseCase, getPinnedShortcutsUseCase, appSettingsRepository, scanRomsUseCase, syncAndroidGamesUseCase, androidAppIconCoverRepository, androidAppOverrideRepository, dualScreenManager, backgroundMusicManager, emulatorRepository, appEventBus, overlayRepository, platformImageManager, autoUpdateManager, homeSessionStore, volumeController, brightnessController, buildWallGameAchievementsPreviewUseCase, loadPlatformRaProgressUseCase, prefetchPlatformRaDataUseCase, seedRecentRaUnlocksUseCase, backfillRaLatestUnlocksUseCase, retroAchievementsRepository, userPlayerRepository, platformJsonRepository, themeRepository, getOverlayPickerOptionsUseCase, getPlatformOverlayCardsUseCase, context);
  }
}
