/*
 * Builds ScrapingViewModel instances for Dagger by holding one Provider per constructor dependency
 * and resolving them only when an instance is requested. The constructor and the static create
 * method only store the eighteen providers. get then pulls one value from each provider and hands
 * them to newInstance, which calls the view model constructor directly. No dependency is fetched
 * when the factory is built, so it can be wired before any of the repositories, scraping sources
 * or DAOs exist. Because newInstance is static and takes plain objects, it can also be called
 * without any Provider.
 */
package com.obnelia.launcher.ui.home.viewmodels;

import com.obnelia.launcher.data.dao.GameMediaDao;
import com.obnelia.launcher.data.dao.RomDao;
import com.obnelia.launcher.data.repositories.AppSettingsRepository;
import com.obnelia.launcher.data.repositories.ExternalMediaSourceRepository;
import com.obnelia.launcher.data.repositories.OverlayRepository;
import com.obnelia.launcher.data.repositories.ScrapingRepository;
import com.obnelia.launcher.data.repositories.ScrapingSettingsRepository;
import com.obnelia.launcher.data.repository.PlatformRepository;
import com.obnelia.launcher.data.scraping.provider.IgdbProvider;
import com.obnelia.launcher.data.scraping.provider.ScreenScraperProvider;
import com.obnelia.launcher.data.scraping.provider.SteamGridDbProvider;
import com.obnelia.launcher.data.scraping.provider.TheGamesDbProvider;
import com.obnelia.launcher.diagnostics.AppDiagnostics;
import com.obnelia.launcher.domain.usecase.ScrapeCollectionUseCase;
import com.obnelia.launcher.domain.usecase.SyncExternalMediaSourceUseCase;
import com.obnelia.launcher.events.AppEventBus;
import com.obnelia.launcher.managers.PlatformImageManager;
import com.obnelia.launcher.managers.scraping.ScrapingSessionManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ScrapingViewModel_Factory implements Factory<ScrapingViewModel> {
  /**
   * Every field holds a Provider rather than the dependency itself and is read only inside get. A
   * field passed in as null is stored as is and makes get fail with a NullPointerException.
   */
  private final Provider<ScrapingSettingsRepository> scrapingSettingsRepositoryProvider;

  private final Provider<ScrapingRepository> scrapingRepositoryProvider;

  private final Provider<ScrapeCollectionUseCase> scrapeCollectionUseCaseProvider;

  private final Provider<OverlayRepository> overlayRepositoryProvider;

  private final Provider<PlatformImageManager> platformImageManagerProvider;

  private final Provider<PlatformRepository> platformRepositoryProvider;

  private final Provider<AppEventBus> appEventBusProvider;

  private final Provider<AppSettingsRepository> appSettingsRepositoryProvider;

  /**
   * Unlike the other fields, the four scraping-source fields drop the Provider suffix. For
   * example, screenScraperProvider is a Provider of ScreenScraperProvider, so calling get on it
   * yields the ScreenScraperProvider object itself.
   */
  private final Provider<ScreenScraperProvider> screenScraperProvider;

  private final Provider<SteamGridDbProvider> steamGridDbProvider;

  private final Provider<TheGamesDbProvider> theGamesDbProvider;

  private final Provider<IgdbProvider> igdbProvider;

  private final Provider<GameMediaDao> gameMediaDaoProvider;

  private final Provider<RomDao> romDaoProvider;

  private final Provider<ScrapingSessionManager> scrapingSessionManagerProvider;

  private final Provider<ExternalMediaSourceRepository> externalMediaSourceRepositoryProvider;

  private final Provider<SyncExternalMediaSourceUseCase> syncExternalMediaSourceUseCaseProvider;

  private final Provider<AppDiagnostics> appDiagnosticsProvider;

  /**
   * Only assigns fields. The parameter order is the same as in create, which forwards its
   * arguments by position, so the two lists must stay in step.
   */
  public ScrapingViewModel_Factory(Provider<ScrapingSettingsRepository> scrapingSettingsRepositoryProvider,
      Provider<ScrapingRepository> scrapingRepositoryProvider,
      Provider<ScrapeCollectionUseCase> scrapeCollectionUseCaseProvider,
      Provider<OverlayRepository> overlayRepositoryProvider,
      Provider<PlatformImageManager> platformImageManagerProvider,
      Provider<PlatformRepository> platformRepositoryProvider,
      Provider<AppEventBus> appEventBusProvider,
      Provider<AppSettingsRepository> appSettingsRepositoryProvider,
      Provider<ScreenScraperProvider> screenScraperProvider,
      Provider<SteamGridDbProvider> steamGridDbProvider,
      Provider<TheGamesDbProvider> theGamesDbProvider, Provider<IgdbProvider> igdbProvider,
      Provider<GameMediaDao> gameMediaDaoProvider, Provider<RomDao> romDaoProvider,
      Provider<ScrapingSessionManager> scrapingSessionManagerProvider,
      Provider<ExternalMediaSourceRepository> externalMediaSourceRepositoryProvider,
      Provider<SyncExternalMediaSourceUseCase> syncExternalMediaSourceUseCaseProvider,
      Provider<AppDiagnostics> appDiagnosticsProvider) {
    this.scrapingSettingsRepositoryProvider = scrapingSettingsRepositoryProvider;
    this.scrapingRepositoryProvider = scrapingRepositoryProvider;
    this.scrapeCollectionUseCaseProvider = scrapeCollectionUseCaseProvider;
    this.overlayRepositoryProvider = overlayRepositoryProvider;
    this.platformImageManagerProvider = platformImageManagerProvider;
    this.platformRepositoryProvider = platformRepositoryProvider;
    this.appEventBusProvider = appEventBusProvider;
    this.appSettingsRepositoryProvider = appSettingsRepositoryProvider;
    this.screenScraperProvider = screenScraperProvider;
    this.steamGridDbProvider = steamGridDbProvider;
    this.theGamesDbProvider = theGamesDbProvider;
    this.igdbProvider = igdbProvider;
    this.gameMediaDaoProvider = gameMediaDaoProvider;
    this.romDaoProvider = romDaoProvider;
    this.scrapingSessionManagerProvider = scrapingSessionManagerProvider;
    this.externalMediaSourceRepositoryProvider = externalMediaSourceRepositoryProvider;
    this.syncExternalMediaSourceUseCaseProvider = syncExternalMediaSourceUseCaseProvider;
    this.appDiagnosticsProvider = appDiagnosticsProvider;
  }

  /**
   * Calls get on every provider in the order of the view model constructor's parameters. Java
   * evaluates arguments left to right, so scrapingSettingsRepository is resolved first and
   * appDiagnostics last. If any provider throws, the ones after it are never asked and no view
   * model is created.
   */
  @Override
  public ScrapingViewModel get() {
    // Each call builds a new ScrapingViewModel. Whether the dependencies inside it are fresh or
    // shared depends on how the injected providers are scoped.
    return newInstance(scrapingSettingsRepositoryProvider.get(), scrapingRepositoryProvider.get(), scrapeCollectionUseCaseProvider.get(), overlayRepositoryProvider.get(), platformImageManagerProvider.get(), platformRepositoryProvider.get(), appEventBusProvider.get(), appSettingsRepositoryProvider.get(), screenScraperProvider.get(), steamGridDbProvider.get(), theGamesDbProvider.get(), igdbProvider.get(), gameMediaDaoProvider.get(), romDaoProvider.get(), scrapingSessionManagerProvider.get(), externalMediaSourceRepositoryProvider.get(), syncExternalMediaSourceUseCaseProvider.get(), appDiagnosticsProvider.get());
  }

  /**
   * Static entry point that just wraps the constructor, with no validation or caching. Two calls
   * with the same providers therefore give two independent factories.
   */
  public static ScrapingViewModel_Factory create(
      Provider<ScrapingSettingsRepository> scrapingSettingsRepositoryProvider,
      Provider<ScrapingRepository> scrapingRepositoryProvider,
      Provider<ScrapeCollectionUseCase> scrapeCollectionUseCaseProvider,
      Provider<OverlayRepository> overlayRepositoryProvider,
      Provider<PlatformImageManager> platformImageManagerProvider,
      Provider<PlatformRepository> platformRepositoryProvider,
      Provider<AppEventBus> appEventBusProvider,
      Provider<AppSettingsRepository> appSettingsRepositoryProvider,
      Provider<ScreenScraperProvider> screenScraperProvider,
      Provider<SteamGridDbProvider> steamGridDbProvider,
      Provider<TheGamesDbProvider> theGamesDbProvider, Provider<IgdbProvider> igdbProvider,
      Provider<GameMediaDao> gameMediaDaoProvider, Provider<RomDao> romDaoProvider,
      Provider<ScrapingSessionManager> scrapingSessionManagerProvider,
      Provider<ExternalMediaSourceRepository> externalMediaSourceRepositoryProvider,
      Provider<SyncExternalMediaSourceUseCase> syncExternalMediaSourceUseCaseProvider,
      Provider<AppDiagnostics> appDiagnosticsProvider) {
    return new ScrapingViewModel_Factory(scrapingSettingsRepositoryProvider, scrapingRepositoryProvider, scrapeCollectionUseCaseProvider, overlayRepositoryProvider, platformImageManagerProvider, platformRepositoryProvider, appEventBusProvider, appSettingsRepositoryProvider, screenScraperProvider, steamGridDbProvider, theGamesDbProvider, igdbProvider, gameMediaDaoProvider, romDaoProvider, scrapingSessionManagerProvider, externalMediaSourceRepositoryProvider, syncExternalMediaSourceUseCaseProvider, appDiagnosticsProvider);
  }

  /**
   * Passes already-resolved dependencies through unchanged and in the same order. A change to the
   * ScrapingViewModel constructor signature has to be mirrored here, in get, in create and in the
   * factory constructor, since all four pass the dependencies by position.
   */
  public static ScrapingViewModel newInstance(
      ScrapingSettingsRepository scrapingSettingsRepository, ScrapingRepository scrapingRepository,
      ScrapeCollectionUseCase scrapeCollectionUseCase, OverlayRepository overlayRepository,
      PlatformImageManager platformImageManager, PlatformRepository platformRepository,
      AppEventBus appEventBus, AppSettingsRepository appSettingsRepository,
      ScreenScraperProvider screenScraperProvider, SteamGridDbProvider steamGridDbProvider,
      TheGamesDbProvider theGamesDbProvider, IgdbProvider igdbProvider,
      GameMediaDao gameMediaDao, RomDao romDao, ScrapingSessionManager scrapingSessionManager,
      ExternalMediaSourceRepository externalMediaSourceRepository,
      SyncExternalMediaSourceUseCase syncExternalMediaSourceUseCase,
      AppDiagnostics appDiagnostics) {
    // Every parameter here has a distinct type, so swapping two arguments in any of these
    // positional lists shows up as a compile error rather than a wrong wiring at runtime.
    return new ScrapingViewModel(scrapingSettingsRepository, scrapingRepository, scrapeCollectionUseCase, overlayRepository, platformImageManager, platformRepository, appEventBus, appSettingsRepository, screenScraperProvider, steamGridDbProvider, theGamesDbProvider, igdbProvider, gameMediaDao, romDao, scrapingSessionManager, externalMediaSourceRepository, syncExternalMediaSourceUseCase, appDiagnostics);
  }
}
