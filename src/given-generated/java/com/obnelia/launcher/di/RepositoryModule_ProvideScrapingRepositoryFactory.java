/*
 * Wires the ScrapingRepository from nine dependencies: a Context, a RomDao, the
 * ScrapingSettingsRepository, the PlatformDatabase, a media file store, a download client, cover
 * and media index builders, and a persistence service. Each dependency is kept as a provider and
 * resolved only inside get(), which hands all nine to provideScrapingRepository. That method
 * delegates to RepositoryModule.INSTANCE and throws a NullPointerException on a null return.
 */
package com.obnelia.launcher.di;

import android.content.Context;

import com.obnelia.launcher.data.PlatformDatabase;
import com.obnelia.launcher.data.dao.RomDao;
import com.obnelia.launcher.data.repositories.ScrapingRepository;
import com.obnelia.launcher.data.repositories.ScrapingSettingsRepository;
import com.obnelia.launcher.data.scraping.index.CoverIndexBuilder;
import com.obnelia.launcher.data.scraping.index.MediaIndexBuilder;
import com.obnelia.launcher.data.scraping.network.MediaDownloadClient;
import com.obnelia.launcher.data.scraping.persistence.MediaPersistenceService;
import com.obnelia.launcher.data.scraping.storage.MediaFileStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class RepositoryModule_ProvideScrapingRepositoryFactory implements Factory<ScrapingRepository> {
  // The nine fields follow the same order as the parameters of the constructor, create() and
  // provideScrapingRepository, which are all matched by position. Adding or reordering a
  // dependency means changing all four together.
  private final Provider<Context> contextProvider;

  private final Provider<RomDao> romDaoProvider;

  private final Provider<ScrapingSettingsRepository> scrapingSettingsRepositoryProvider;

  private final Provider<PlatformDatabase> databaseProvider;

  private final Provider<MediaFileStore> mediaFileStoreProvider;

  private final Provider<MediaDownloadClient> mediaDownloadClientProvider;

  // The cover and media index builders come from separate providers, and each is resolved once per
  // get().
  private final Provider<CoverIndexBuilder> coverIndexBuilderProvider;

  private final Provider<MediaIndexBuilder> mediaIndexBuilderProvider;

  private final Provider<MediaPersistenceService> mediaPersistenceServiceProvider;

  // The constructor only stores the providers, so the database, the file store and the other
  // services are not touched until get() runs.
  public RepositoryModule_ProvideScrapingRepositoryFactory(Provider<Context> contextProvider,
      Provider<RomDao> romDaoProvider,
      Provider<ScrapingSettingsRepository> scrapingSettingsRepositoryProvider,
      Provider<PlatformDatabase> databaseProvider,
      Provider<MediaFileStore> mediaFileStoreProvider,
      Provider<MediaDownloadClient> mediaDownloadClientProvider,
      Provider<CoverIndexBuilder> coverIndexBuilderProvider,
      Provider<MediaIndexBuilder> mediaIndexBuilderProvider,
      Provider<MediaPersistenceService> mediaPersistenceServiceProvider) {
    this.contextProvider = contextProvider;
    this.romDaoProvider = romDaoProvider;
    this.scrapingSettingsRepositoryProvider = scrapingSettingsRepositoryProvider;
    this.databaseProvider = databaseProvider;
    this.mediaFileStoreProvider = mediaFileStoreProvider;
    this.mediaDownloadClientProvider = mediaDownloadClientProvider;
    this.coverIndexBuilderProvider = coverIndexBuilderProvider;
    this.mediaIndexBuilderProvider = mediaIndexBuilderProvider;
    this.mediaPersistenceServiceProvider = mediaPersistenceServiceProvider;
  }

  @Override
  public ScrapingRepository get() {
    // On every call the providers are resolved left to right in the listed order, from Context to
    // MediaPersistenceService. If any lookup throws, the later ones are not reached and no
    // repository is built.
    return provideScrapingRepository(contextProvider.get(), romDaoProvider.get(), scrapingSettingsRepositoryProvider.get(), databaseProvider.get(), mediaFileStoreProvider.get(), mediaDownloadClientProvider.get(), coverIndexBuilderProvider.get(), mediaIndexBuilderProvider.get(), mediaPersistenceServiceProvider.get());
  }

  public static RepositoryModule_ProvideScrapingRepositoryFactory create(
      Provider<Context> contextProvider, Provider<RomDao> romDaoProvider,
      Provider<ScrapingSettingsRepository> scrapingSettingsRepositoryProvider,
      Provider<PlatformDatabase> databaseProvider,
      Provider<MediaFileStore> mediaFileStoreProvider,
      Provider<MediaDownloadClient> mediaDownloadClientProvider,
      Provider<CoverIndexBuilder> coverIndexBuilderProvider,
      Provider<MediaIndexBuilder> mediaIndexBuilderProvider,
      Provider<MediaPersistenceService> mediaPersistenceServiceProvider) {
    // The providers are forwarded unchanged to the constructor, in the same order.
    return new RepositoryModule_ProvideScrapingRepositoryFactory(contextProvider, romDaoProvider, scrapingSettingsRepositoryProvider, databaseProvider, mediaFileStoreProvider, mediaDownloadClientProvider, coverIndexBuilderProvider, mediaIndexBuilderProvider, mediaPersistenceServiceProvider);
  }

  // Callers with already built dependencies can use this method directly. It makes the same module
  // call and null check as the get() path, so a null result throws a NullPointerException from
  // either entry point.
  public static ScrapingRepository provideScrapingRepository(Context context, RomDao romDao,
      ScrapingSettingsRepository scrapingSettingsRepository, PlatformDatabase database,
      MediaFileStore mediaFileStore, MediaDownloadClient mediaDownloadClient,
      CoverIndexBuilder coverIndexBuilder, MediaIndexBuilder mediaIndexBuilder,
      MediaPersistenceService mediaPersistenceService) {
    return Preconditions.checkNotNullFromProvides(RepositoryModule.INSTANCE.provideScrapingRepository(context, romDao, scrapingSettingsRepository, database, mediaFileStore, mediaDownloadClient, coverIndexBuilder, mediaIndexBuilder, mediaPersistenceService));
  }
}
