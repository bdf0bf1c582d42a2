/*
 * Produces GameMediaScrapeControllerFactory objects for Dagger from eight dependencies: scraping
 * settings, the ROM repository, a cover-window use case, four scraping source providers and an
 * image size memo. The instance keeps eight providers. On get(), it resolves all of them and calls
 * newInstance, which runs the constructor with the same argument order. create and newInstance are
 * the static forms: the first takes providers, the second takes resolved values.
 */
package com.obnelia.launcher.ui.home.gameoptions.mediascrape;

import com.obnelia.launcher.data.repositories.ScrapingSettingsRepository;
import com.obnelia.launcher.data.repository.RomRepository;
import com.obnelia.launcher.data.scraping.provider.IgdbProvider;
import com.obnelia.launcher.data.scraping.provider.ScreenScraperProvider;
import com.obnelia.launcher.data.scraping.provider.SteamGridDbProvider;
import com.obnelia.launcher.data.scraping.provider.TheGamesDbProvider;
import com.obnelia.launcher.domain.usecase.ResolvePlatformCoverWindowUseCase;
import com.obnelia.launcher.ui.home.mediascrape.ImageSizeMemo;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GameMediaScrapeControllerFactory_Factory implements Factory<GameMediaScrapeControllerFactory> {
  private final Provider<ScrapingSettingsRepository> scrapingSettingsRepositoryProvider;

  private final Provider<RomRepository> romRepositoryProvider;

  private final Provider<ResolvePlatformCoverWindowUseCase> resolvePlatformCoverWindowProvider;

  /**
   * The field names echo the types they yield. steamGridDbProvider here is a Provider of a
   * SteamGridDbProvider, not the source object itself; the same holds for the other three source
   * fields.
   */
  private final Provider<SteamGridDbProvider> steamGridDbProvider;

  private final Provider<ScreenScraperProvider> screenScraperProvider;

  private final Provider<TheGamesDbProvider> theGamesDbProvider;

  private final Provider<IgdbProvider> igdbProvider;

  /**
   * The memo is fetched from its provider like the others. Whether one memo is shared between
   * controller factories depends on how that provider is bound, not on this class.
   */
  private final Provider<ImageSizeMemo> imageSizeMemoProvider;

  public GameMediaScrapeControllerFactory_Factory(
      Provider<ScrapingSettingsRepository> scrapingSettingsRepositoryProvider,
      Provider<RomRepository> romRepositoryProvider,
      Provider<ResolvePlatformCoverWindowUseCase> resolvePlatformCoverWindowProvider,
      Provider<SteamGridDbProvider> steamGridDbProvider,
      Provider<ScreenScraperProvider> screenScraperProvider,
      Provider<TheGamesDbProvider> theGamesDbProvider, Provider<IgdbProvider> igdbProvider,
      Provider<ImageSizeMemo> imageSizeMemoProvider) {
    this.scrapingSettingsRepositoryProvider = scrapingSettingsRepositoryProvider;
    this.romRepositoryProvider = romRepositoryProvider;
    this.resolvePlatformCoverWindowProvider = resolvePlatformCoverWindowProvider;
    this.steamGridDbProvider = steamGridDbProvider;
    this.screenScraperProvider = screenScraperProvider;
    this.theGamesDbProvider = theGamesDbProvider;
    this.igdbProvider = igdbProvider;
    this.imageSizeMemoProvider = imageSizeMemoProvider;
  }

  @Override
  public GameMediaScrapeControllerFactory get() {
    // The eight providers are resolved in field order on each call and nothing is cached, so every
    // call returns a new object. A throwing provider aborts the call before the
    // GameMediaScrapeControllerFactory constructor runs.
    return newInstance(scrapingSettingsRepositoryProvider.get(), romRepositoryProvider.get(), resolvePlatformCoverWindowProvider.get(), steamGridDbProvider.get(), screenScraperProvider.get(), theGamesDbProvider.get(), igdbProvider.get(), imageSizeMemoProvider.get());
  }

  public static GameMediaScrapeControllerFactory_Factory create(
      Provider<ScrapingSettingsRepository> scrapingSettingsRepositoryProvider,
      Provider<RomRepository> romRepositoryProvider,
      Provider<ResolvePlatformCoverWindowUseCase> resolvePlatformCoverWindowProvider,
      Provider<SteamGridDbProvider> steamGridDbProvider,
      Provider<ScreenScraperProvider> screenScraperProvider,
      Provider<TheGamesDbProvider> theGamesDbProvider, Provider<IgdbProvider> igdbProvider,
      Provider<ImageSizeMemo> imageSizeMemoProvider) {
    return new GameMediaScrapeControllerFactory_Factory(scrapingSettingsRepositoryProvider, romRepositoryProvider, resolvePlatformCoverWindowProvider, steamGridDbProvider, screenScraperProvider, theGamesDbProvider, igdbProvider, imageSizeMemoProvider);
  }

  /**
   * The parameters named with a Provider suffix are the resolved source objects, not Dagger
   * providers. Keep the positional order in step with the constructor, since the four source
   * parameters have similar names and are easy to swap.
   */
  public static GameMediaScrapeControllerFactory newInstance(
      ScrapingSettingsRepository scrapingSettingsRepository, RomRepository romRepository,
      ResolvePlatformCoverWindowUseCase resolvePlatformCoverWindow,
      SteamGridDbProvider steamGridDbProvider, ScreenScraperProvider screenScraperProvider,
      TheGamesDbProvider theGamesDbProvider, IgdbProvider igdbProvider,
      ImageSizeMemo imageSizeMemo) {
    return new GameMediaScrapeControllerFactory(scrapingSettingsRepository, romRepository, resolvePlatformCoverWindow, steamGridDbProvider, screenScraperProvider, theGamesDbProvider, igdbProvider, imageSizeMemo);
  }
}
