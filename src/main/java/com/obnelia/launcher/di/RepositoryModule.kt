/*
 * Supplies the data-layer repositories, the ROM scanner and the ContentResolver as
 * application-wide singletons. Most of them are built from the application Context or the shared
 * PlatformDatabase. ScrapingRepository is assembled from the settings repository, DAOs taken from
 * the database, and the media download, storage, index and persistence services, so it works on
 * the same instances as the rest of the graph.
 */
package com.obnelia.launcher.di

import android.content.ContentResolver
import android.content.Context

import com.obnelia.launcher.data.PlatformDatabase
import com.obnelia.launcher.data.dao.PlatformViewConfigDao
import com.obnelia.launcher.data.dao.RomDao
import com.obnelia.launcher.data.repositories.AppSettingsRepository
import com.obnelia.launcher.data.repositories.PlatformViewConfigRepository
import com.obnelia.launcher.data.repositories.ScrapingRepository
import com.obnelia.launcher.data.repositories.ScrapingSettingsRepository
import com.obnelia.launcher.data.repositories.SoundSettingsRepository
import com.obnelia.launcher.data.repository.AppRepository
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.data.repository.RomRepository
import com.obnelia.launcher.data.repository.UserCollectionRepository
import com.obnelia.launcher.data.roms.RomScanner
import com.obnelia.launcher.data.scanning.ScanActivityTracker
import com.obnelia.launcher.data.scraping.index.CoverIndexBuilder
import com.obnelia.launcher.data.scraping.index.MediaIndexBuilder
import com.obnelia.launcher.data.scraping.network.MediaDownloadClient
import com.obnelia.launcher.data.scraping.persistence.MediaPersistenceService
import com.obnelia.launcher.data.scraping.storage.MediaFileStore
import com.obnelia.launcher.events.AppEventBus

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object RepositoryModule {

    /**
     * Receives the whole database rather than single DAOs, so it reaches whichever tables it needs
     * through that one instance.
     */
    @Provides
    @Singleton
    fun providePlatformRepository(database: PlatformDatabase): PlatformRepository {
        return PlatformRepository(database)
    }

    /**
     * Each settings or app repository takes the application Context, not an activity one, so these
     * singletons hold no reference to a screen.
     */
    @Provides
    @Singleton
    fun provideAppSettingsRepository(
        @ApplicationContext context: Context
    ): AppSettingsRepository = AppSettingsRepository(context)

    @Provides
    @Singleton
    fun provideAppRepository(
        @ApplicationContext context: Context
    ): AppRepository = AppRepository(context)

    @Provides
    @Singleton
    fun provideSoundSettingsRepository(
        @ApplicationContext context: Context
    ): SoundSettingsRepository = SoundSettingsRepository(context)

    /**
     * This single instance is also what the SteamGridDB key interceptor reads on every request and
     * what ScreenScraperProvider receives.
     */
    @Provides
    @Singleton
    fun provideScrapingSettingsRepository(
        @ApplicationContext context: Context
    ): ScrapingSettingsRepository = ScrapingSettingsRepository(context)

    /**
     * RomDao is injected as its own binding, while the platform and media DAOs are pulled from the
     * database here; the arguments are positional, so their order must match the
     * ScrapingRepository constructor.
     */
    @Provides
    @Singleton
    fun provideScrapingRepository(
        @ApplicationContext context: Context,
        romDao: RomDao,
        scrapingSettingsRepository: ScrapingSettingsRepository,
        database: PlatformDatabase,
        mediaFileStore: MediaFileStore,
        mediaDownloadClient: MediaDownloadClient,
        coverIndexBuilder: CoverIndexBuilder,
        mediaIndexBuilder: MediaIndexBuilder,
        mediaPersistenceService: MediaPersistenceService
    ): ScrapingRepository = ScrapingRepository(
        context,
        romDao,
        scrapingSettingsRepository,
        database.platformDao(),
        database.gameMediaDao(),
        mediaFileStore,
        mediaDownloadClient,
        coverIndexBuilder,
        mediaIndexBuilder,
        mediaPersistenceService
    )

    /**
     * Takes the resolver straight from the Context instead of through the ContentResolver binding
     * below.
     */
    @Provides
    @Singleton
    fun provideRomRepository(
        database: PlatformDatabase,
        @ApplicationContext context: Context,
        scanActivityTracker: ScanActivityTracker
    ): RomRepository = RomRepository(database, context.contentResolver, scanActivityTracker)

    /**
     * « Bibliothèque personnelle » : collections utilisateur.
     */
    @Provides
    @Singleton
    fun provideUserCollectionRepository(database: PlatformDatabase): UserCollectionRepository =
        UserCollectionRepository(database)

    /**
     * Exposes the resolver so classes such as RomScanner can depend on it without holding a
     * Context.
     */
    @Provides
    @Singleton
    fun provideContentResolver(
        @ApplicationContext context: Context
    ): ContentResolver = context.contentResolver

    @Provides
    @Singleton
    fun provideRomScanner(contentResolver: ContentResolver): RomScanner =
        RomScanner(contentResolver)

    /**
     * Dépôt des vues personnalisées par plateforme.
     */
    @Provides
    @Singleton
    fun providePlatformViewConfigRepository(
        dao: PlatformViewConfigDao,
        appEventBus: AppEventBus,
    ): PlatformViewConfigRepository = PlatformViewConfigRepository(dao, appEventBus)
}
