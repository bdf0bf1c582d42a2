/*
 * Builds PlatformMediaScrapeControllerFactory for Dagger from six dependencies: the scraping
 * settings repository, the media download client and four scraping providers. create() wraps six
 * Provider handles in a new factory object. Each get() then pulls one value from every Provider
 * and passes them to newInstance, which calls the constructor. Callers that already hold the six
 * objects can call newInstance directly and skip the Providers.
 */
package com.obnelia.launcher.ui.home.platformoptions;

import com.obnelia.launcher.data.repositories.ScrapingSettingsRepository;
import com.obnelia.launcher.data.scraping.network.MediaDownloadClient;
import com.obnelia.launcher.data.scraping.provider.IgdbProvider;
import com.obnelia.launcher.data.scraping.provider.ScreenScraperProvider;
import com.obnelia.launcher.data.scraping.provider.SteamGridDbProvider;
import com.obnelia.launcher.data.scraping.provider.TheGamesDbProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PlatformMediaScrapeControllerFactory_Factory implements Factory<PlatformMediaScrapeControllerFactory> {
  /**
   * Fields hold Provider handles rather than resolved values, so each dependency is fetched only
   * when get() runs, not when the factory is built.
   */
  private final Provider<ScrapingSettingsRepository> scrapingSettingsRepositoryProvider;

  private final Provider<MediaDownloadClient> mediaDownloadClientProvider;

  private final Provider<SteamGridDbProvider> steamGridDbProvider;

  private final Provider<ScreenScraperProvider> screenScraperProvider;

  private final Provider<TheGamesDbProvider> theGamesDbProvider;

  private final Provider<IgdbProvider> igdbProvider;

  public PlatformMediaScrapeControllerFactory_Factory(
      Provider<ScrapingSettingsRepository> scrapingSettingsRepositoryProvider,
      Provider<MediaDownloadClient> mediaDownloadClientProvider,
      Provider<SteamGridDbProvider> steamGridDbProvider,
      Provider<ScreenScraperProvider> screenScraperProvider,
      Provider<TheGamesDbProvider> theGamesDbProvider, Provider<IgdbProvider> igdbProvider) {
    // The constructor stores each handle as given, one field per dependency, in parameter order,
    // with no null checks.
    this.scrapingSettingsRepositoryProvider = scrapingSettingsRepositoryProvider;
    this.mediaDownloadClientProvider = mediaDownloadClientProvider;
    this.steamGridDbProvider = steamGridDbProvider;
    this.screenScraperProvider = screenScraperProvider;
    this.theGamesDbProvider = theGamesDbProvider;
    this.igdbProvider = igdbProvider;
  }

  @Override
  public PlatformMediaScrapeControllerFactory get() {
    // Every call resolves all six Providers again. Whether a shared or a new dependency arrives
    // depends on each Provider's binding, not on this class.
    return newInstance(scrapingSettingsRepositoryProvider.get(), mediaDownloadClientProvider.get(), steamGridDbProvider.get(), screenScraperProvider.get(), theGamesDbProvider.get(), igdbProvider.get());
  }

  public static PlatformMediaScrapeControllerFactory_Factory create(
      Provider<ScrapingSettingsRepository> scrapingSettingsRepositoryProvider,
      Provider<MediaDownloadClient> mediaDownloadClientProvider,
      Provider<SteamGridDbProvider> steamGridDbProvider,
      Provider<ScreenScraperProvider> screenScraperProvider,
      Provider<TheGamesDbProvider> theGamesDbProvider, Provider<IgdbProvider> igdbProvider) {
    // A null Provider is not rejected here; it surfaces as a NullPointerException only when get()
    // is later called.
    return new PlatformMediaScrapeControllerFactory_Factory(scrapingSettingsRepositoryProvider, mediaDownloadClientProvider, steamGridDbProvider, screenScraperProvider, theGamesDbProvider, igdbProvider);
  }

  public static PlatformMediaScrapeControllerFactory newInstance(
      ScrapingSettingsRepository scrapingSettingsRepository,
      MediaDownloadClient mediaDownloadClient, SteamGridDbProvider steamGridDbProvider,
      ScreenScraperProvider screenScraperProvider, TheGamesDbProvider theGamesDbProvider,
      IgdbProvider igdbProvider) {
    // Argument order is fixed: settings repository, download client, then the SteamGridDb,
    // ScreenScraper, TheGamesDb and Igdb providers.
    return new PlatformMediaScrapeControllerFactory(scrapingSettingsRepository, mediaDownloadClient, steamGridDbProvider, screenScraperProvider, theGamesDbProvider, igdbProvider);
  }
}
