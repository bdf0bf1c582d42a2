/*
 * Builds GameOptionsViewModel instances for Dagger. It keeps one javax.inject.Provider for each of
 * the ViewModel's 27 constructor dependencies. The constructor and create() only capture those
 * providers and resolve nothing. Each call to get() asks every provider for a value and hands the
 * results, in the ViewModel's parameter order, to newInstance, which runs the constructor. The
 * factory caches no ViewModel, so every get() returns a new GameOptionsViewModel.
 */
package com.obnelia.launcher.ui.home.viewmodels;

import android.content.Context;

import com.obnelia.launcher.audio.BackgroundAudioStore;
import com.obnelia.launcher.data.dao.GameMediaDao;
import com.obnelia.launcher.data.repositories.AppSettingsRepository;
import com.obnelia.launcher.data.repositories.GameMediaRepository;
import com.obnelia.launcher.data.repositories.OverlayRepository;
import com.obnelia.launcher.data.repositories.ScrapingRepository;
import com.obnelia.launcher.data.repositories.ScrapingSettingsRepository;
import com.obnelia.launcher.data.repository.PlatformJsonRepository;
import com.obnelia.launcher.data.repository.PlatformRepository;
import com.obnelia.launcher.data.repository.ObneLiaConfigRepository;
import com.obnelia.launcher.data.repository.RomRepository;
import com.obnelia.launcher.data.repository.UserCollectionRepository;
import com.obnelia.launcher.data.repository.UserPlayerRepository;
import com.obnelia.launcher.data.scraping.provider.ScreenScraperProvider;
import com.obnelia.launcher.data.themes.GetOverlayPickerOptionsUseCase;
import com.obnelia.launcher.data.themes.ThemeRepository;
import com.obnelia.launcher.domain.usecase.DeleteCoverArtUseCase;
import com.obnelia.launcher.domain.usecase.GetRomDetailsUseCase;
import com.obnelia.launcher.domain.usecase.ResolvePlatformCoverWindowUseCase;
import com.obnelia.launcher.domain.usecase.ScrapeGameUseCase;
import com.obnelia.launcher.domain.usecase.UpdateGameEmulatorUseCase;
import com.obnelia.launcher.domain.usecase.UpdateRomDisplayNameUseCase;
import com.obnelia.launcher.events.AppEventBus;
import com.obnelia.launcher.managers.DualScreenManager;
import com.obnelia.launcher.managers.InputEventBroadcaster;
import com.obnelia.launcher.ui.home.gameoptions.mediascrape.GameMediaScrapeControllerFactory;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Implements Dagger's Factory, so it can be used wherever a Provider<GameOptionsViewModel> is
 * expected; every field is final and assigned only in the constructor, so get() always queries the
 * same providers.
 */
public final class GameOptionsViewModel_Factory implements Factory<GameOptionsViewModel> {
  /**
   * Each field holds the provider for one constructor argument, not the dependency itself; whether
   * repeated get() calls receive the same dependency object depends on how that binding is scoped,
   * not on this class.
   */
  private final Provider<GetRomDetailsUseCase> getRomDetailsUseCaseProvider;

  private final Provider<UpdateRomDisplayNameUseCase> updateRomDisplayNameUseCaseProvider;

  private final Provider<DeleteCoverArtUseCase> deleteCoverArtUseCaseProvider;

  private final Provider<ScrapeGameUseCase> scrapeGameUseCaseProvider;

  private final Provider<ScrapingRepository> scrapingRepositoryProvider;

  private final Provider<GameMediaRepository> gameMediaRepositoryProvider;

  private final Provider<RomRepository> romRepositoryProvider;

  private final Provider<AppSettingsRepository> appSettingsRepositoryProvider;

  private final Provider<BackgroundAudioStore> backgroundAudioStoreProvider;

  private final Provider<AppEventBus> appEventBusProvider;

  private final Provider<ScrapingSettingsRepository> scrapingSettingsRepositoryProvider;

  /**
   * Despite its name, this field is the Provider wrapper; its get() yields the
   * ScreenScraperProvider object that becomes the twelfth ViewModel argument.
   */
  private final Provider<ScreenScraperProvider> screenScraperProvider;

  private final Provider<UpdateGameEmulatorUseCase> updateGameEmulatorUseCaseProvider;

  private final Provider<PlatformRepository> platformRepositoryProvider;

  private final Provider<PlatformJsonRepository> platformJsonRepositoryProvider;

  private final Provider<UserPlayerRepository> userPlayerRepositoryProvider;

  private final Provider<ObneLiaConfigRepository> obneLiaConfigRepositoryProvider;

  private final Provider<GameMediaDao> gameMediaDaoProvider;

  /**
   * Supplies the Android Context passed to the ViewModel; which Context instance that is gets
   * decided by the binding, not here.
   */
  private final Provider<Context> contextProvider;

  private final Provider<InputEventBroadcaster> inputEventBroadcasterProvider;

  private final Provider<UserCollectionRepository> userCollectionRepositoryProvider;

  private final Provider<DualScreenManager> dualScreenManagerProvider;

  private final Provider<ResolvePlatformCoverWindowUseCase> resolvePlatformCoverWindowProvider;

  private final Provider<GameMediaScrapeControllerFactory> gameMediaScrapeControllerFactoryProvider;

  private final Provider<ThemeRepository> themeRepositoryProvider;

  private final Provider<GetOverlayPickerOptionsUseCase> getOverlayPickerOptionsUseCaseProvider;

  private final Provider<OverlayRepository> overlayRepositoryProvider;

  /**
   * Stores the 27 providers without calling any of them; the parameter list follows the same order
   * as get(), create() and newInstance(). Providers are not null-checked here, so a null one only
   * fails with a NullPointerException when get() dereferences it.
   */
  public GameOptionsViewModel_Factory(Provider<GetRomDetailsUseCase> getRomDetailsUseCaseProvider,
      Provider<UpdateRomDisplayNameUseCase> updateRomDisplayNameUseCaseProvider,
      Provider<DeleteCoverArtUseCase> deleteCoverArtUseCaseProvider,
      Provider<ScrapeGameUseCase> scrapeGameUseCaseProvider,
      Provider<ScrapingRepository> scrapingRepositoryProvider,
      Provider<GameMediaRepository> gameMediaRepositoryProvider,
      Provider<RomRepository> romRepositoryProvider,
      Provider<AppSettingsRepository> appSettingsRepositoryProvider,
      Provider<BackgroundAudioStore> backgroundAudioStoreProvider,
      Provider<AppEventBus> appEventBusProvider,
      Provider<ScrapingSettingsRepository> scrapingSettingsRepositoryProvider,
      Provider<ScreenScraperProvider> screenScraperProvider,
      Provider<UpdateGameEmulatorUseCase> updateGameEmulatorUseCaseProvider,
      Provider<PlatformRepository> platformRepositoryProvider,
      Provider<PlatformJsonRepository> platformJsonRepositoryProvider,
      Provider<UserPlayerRepository> userPlayerRepositoryProvider,
      Provider<ObneLiaConfigRepository> obneLiaConfigRepositoryProvider,
      Provider<GameMediaDao> gameMediaDaoProvider, Provider<Context> contextProvider,
      Provider<InputEventBroadcaster> inputEventBroadcasterProvider,
      Provider<UserCollectionRepository> userCollectionRepositoryProvider,
      Provider<DualScreenManager> dualScreenManagerProvider,
      Provider<ResolvePlatformCoverWindowUseCase> resolvePlatformCoverWindowProvider,
      Provider<GameMediaScrapeControllerFactory> gameMediaScrapeControllerFactoryProvider,
      Provider<ThemeRepository> themeRepositoryProvider,
      Provider<GetOverlayPickerOptionsUseCase> getOverlayPickerOptionsUseCaseProvider,
      Provider<OverlayRepository> overlayRepositoryProvider) {
    // Assignments are one-to-one with the parameters; adding a dependency to the ViewModel means
    // adding a field, a parameter and an assignment here, plus the matching argument at the same
    // position in get(), create() and newInstance().
    this.getRomDetailsUseCaseProvider = getRomDetailsUseCaseProvider;
    this.updateRomDisplayNameUseCaseProvider = updateRomDisplayNameUseCaseProvider;
    this.deleteCoverArtUseCaseProvider = deleteCoverArtUseCaseProvider;
    this.scrapeGameUseCaseProvider = scrapeGameUseCaseProvider;
    this.scrapingRepositoryProvider = scrapingRepositoryProvider;
    this.gameMediaRepositoryProvider = gameMediaRepositoryProvider;
    this.romRepositoryProvider = romRepositoryProvider;
    this.appSettingsRepositoryProvider = appSettingsRepositoryProvider;
    this.backgroundAudioStoreProvider = backgroundAudioStoreProvider;
    this.appEventBusProvider = appEventBusProvider;
    this.scrapingSettingsRepositoryProvider = scrapingSettingsRepositoryProvider;
    this.screenScraperProvider = screenScraperProvider;
    this.updateGameEmulatorUseCaseProvider = updateGameEmulatorUseCaseProvider;
    this.platformRepositoryProvider = platformRepositoryProvider;
    this.platformJsonRepositoryProvider = platformJsonRepositoryProvider;
    this.userPlayerRepositoryProvider = userPlayerRepositoryProvider;
    this.obneLiaConfigRepositoryProvider = obneLiaConfigRepositoryProvider;
    this.gameMediaDaoProvider = gameMediaDaoProvider;
    this.contextProvider = contextProvider;
    this.inputEventBroadcasterProvider = inputEventBroadcasterProvider;
    this.userCollectionRepositoryProvider = userCollectionRepositoryProvider;
    this.dualScreenManagerProvider = dualScreenManagerProvider;
    this.resolvePlatformCoverWindowProvider = resolvePlatformCoverWindowProvider;
    this.gameMediaScrapeControllerFactoryProvider = gameMediaScrapeControllerFactoryProvider;
    this.themeRepositoryProvider = themeRepositoryProvider;
    this.getOverlayPickerOptionsUseCaseProvider = getOverlayPickerOptionsUseCaseProvider;
    this.overlayRepositoryProvider = overlayRepositoryProvider;
  }

  /**
   * Resolves all dependencies afresh from the providers and builds a new GameOptionsViewModel on
   * each call.
   */
  @Override
  public GameOptionsViewModel get() {
    // Java evaluates these arguments left to right, so the providers are queried in field order,
    // from getRomDetailsUseCaseProvider to overlayRepositoryProvider; if, for example, the eighth
    // provider throws, the remaining nineteen are never called and no ViewModel is created. All 27
    // types differ, so swapping two arguments will not compile, but the order must still match the
    // constructor's.
    return newInstance(getRomDetailsUseCaseProvider.get(), updateRomDisplayNameUseCaseProvider.get(), deleteCoverArtUseCaseProvider.get(), scrapeGameUseCaseProvider.get(), scrapingRepositoryProvider.get(), gameMediaRepositoryProvider.get(), romRepositoryProvider.get(), appSettingsRepositoryProvider.get(), backgroundAudioStoreProvider.get(), appEventBusProvider.get(), scrapingSettingsRepositoryProvider.get(), screenScraperProvider.get(), updateGameEmulatorUseCaseProvider.get(), platformRepositoryProvider.get(), platformJsonRepositoryProvider.get(), userPlayerRepositoryProvider.get(), obneLiaConfigRepositoryProvider.get(), gameMediaDaoProvider.get(), contextProvider.get(), inputEventBroadcasterProvider.get(), userCollectionRepositoryProvider.get(), dualScreenManagerProvider.get(), resolvePlatformCoverWindowProvider.get(), gameMediaScrapeControllerFactoryProvider.get(), themeRepositoryProvider.get(), getOverlayPickerOptionsUseCaseProvider.get(), overlayRepositoryProvider.get());
  }

  /**
   * Static entry point that wraps the given providers in a new factory; it does no validation or
   * caching, so two calls with the same providers produce two distinct factories.
   */
  public static GameOptionsViewModel_Factory create(
      Provider<GetRomDetailsUseCase> getRomDetailsUseCaseProvider,
      Provider<UpdateRomDisplayNameUseCase> updateRomDisplayNameUseCaseProvider,
      Provider<DeleteCoverArtUseCase> deleteCoverArtUseCaseProvider,
      Provider<ScrapeGameUseCase> scrapeGameUseCaseProvider,
      Provider<ScrapingRepository> scrapingRepositoryProvider,
      Provider<GameMediaRepository> gameMediaRepositoryProvider,
      Provider<RomRepository> romRepositoryProvider,
      Provider<AppSettingsRepository> appSettingsRepositoryProvider,
      Provider<BackgroundAudioStore> backgroundAudioStoreProvider,
      Provider<AppEventBus> appEventBusProvider,
      Provider<ScrapingSettingsRepository> scrapingSettingsRepositoryProvider,
      Provider<ScreenScraperProvider> screenScraperProvider,
      Provider<UpdateGameEmulatorUseCase> updateGameEmulatorUseCaseProvider,
      Provider<PlatformRepository> platformRepositoryProvider,
      Provider<PlatformJsonRepository> platformJsonRepositoryProvider,
      Provider<UserPlayerRepository> userPlayerRepositoryProvider,
      Provider<ObneLiaConfigRepository> obneLiaConfigRepositoryProvider,
      Provider<GameMediaDao> gameMediaDaoProvider, Provider<Context> contextProvider,
      Provider<InputEventBroadcaster> inputEventBroadcasterProvider,
      Provider<UserCollectionRepository> userCollectionRepositoryProvider,
      Provider<DualScreenManager> dualScreenManagerProvider,
      Provider<ResolvePlatformCoverWindowUseCase> resolvePlatformCoverWindowProvider,
      Provider<GameMediaScrapeControllerFactory> gameMediaScrapeControllerFactoryProvider,
      Provider<ThemeRepository> themeRepositoryProvider,
      Provider<GetOverlayPickerOptionsUseCase> getOverlayPickerOptionsUseCaseProvider,
      Provider<OverlayRepository> overlayRepositoryProvider) {
    return new GameOptionsViewModel_Factory(getRomDetailsUseCaseProvider, updateRomDisplayNameUseCaseProvider, deleteCoverArtUseCaseProvider, scrapeGameUseCaseProvider, scrapingRepositoryProvider, gameMediaRepositoryProvider, romRepositoryProvider, appSettingsRepositoryProvider, backgroundAudioStoreProvider, appEventBusProvider, scrapingSettingsRepositoryProvider, screenScraperProvider, updateGameEmulatorUseCaseProvider, platformRepositoryProvider, platformJsonRepositoryProvider, userPlayerRepositoryProvider, obneLiaConfigRepositoryProvider, gameMediaDaoProvider, contextProvider, inputEventBroadcasterProvider, userCollectionRepositoryProvider, dualScreenManagerProvider, resolvePlatformCoverWindowProvider, gameMediaScrapeControllerFactoryProvider, themeRepositoryProvider, getOverlayPickerOptionsUseCaseProvider, overlayRepositoryProvider);
  }

  /**
   * Builds the ViewModel from dependencies that are already resolved, without touching any
   * provider; get() routes through here, so the constructor call is written only once.
   */
  public static GameOptionsViewModel newInstance(GetRomDetailsUseCase getRomDetailsUseCase,
      UpdateRomDisplayNameUseCase updateRomDisplayNameUseCase,
      DeleteCoverArtUseCase deleteCoverArtUseCase, ScrapeGameUseCase scrapeGameUseCase,
      ScrapingRepository scrapingRepository, GameMediaRepository gameMediaRepository,
      RomRepository romRepository, AppSettingsRepository appSettingsRepository,
      BackgroundAudioStore backgroundAudioStore, AppEventBus appEventBus,
      ScrapingSettingsRepository scrapingSettingsRepository,
      ScreenScraperProvider screenScraperProvider,
      UpdateGameEmulatorUseCase updateGameEmulatorUseCase,
      PlatformRepository platformRepository, PlatformJsonRepository platformJsonRepository,
      UserPlayerRepository userPlayerRepository, ObneLiaConfigRepository obneLiaConfigRepository,
      GameMediaDao gameMediaDao, Context context, InputEventBroadcaster inputEventBroadcaster,
      UserCollectionRepository userCollectionRepository, DualScreenManager dualScreenManager,
      ResolvePlatformCoverWindowUseCase resolvePlatformCoverWindow,
      GameMediaScrapeControllerFactory gameMediaScrapeControllerFactory,
      ThemeRepository themeRepository, GetOverlayPickerOptionsUseCase getOverlayPickerOptionsUseCase,
      OverlayRepository overlayRepository) {
    // Passes the arguments unchanged, and in the order they arrive, to the GameOptionsViewModel
    // constructor; nothing is null-checked here.
    return new GameOptionsViewModel(getRomDetailsUseCase, updateRomDisplayNameUseCase, deleteCoverArtUseCase, scrapeGameUseCase, scrapingRepository, gameMediaRepository, romRepository, appSettingsRepository, backgroundAudioStore, appEventBus, scrapingSettingsRepository, screenScraperProvider, updateGameEmulatorUseCase, platformRepository, platformJsonRepository, userPlayerRepository, obneLiaConfigRepository, gameMediaDao, context, inputEventBroadcaster, userCollectionRepository, dualScreenManager, resolvePlatformCoverWindow, gameMediaScrapeControllerFactory, themeRepository, getOverlayPickerOptionsUseCase, overlayRepository);
  }
}
