/*
 * Builds domain use cases and the PackageManager for Hilt. Only PackageManager and
 * ScrapeGameUseCase are singletons. The app-list, launch and collection-scrape use cases are built
 * fresh on each injection. ScrapeCollectionUseCase receives the singleton ScrapeGameUseCase, so
 * every collection scrape shares one game scraper, together with its providers and retry policy.
 */
package com.obnelia.launcher.di

import android.content.Context
import android.content.pm.PackageManager
import com.obnelia.launcher.data.dao.GameMediaDao
import com.obnelia.launcher.data.dao.PlatformDao
import com.obnelia.launcher.data.dao.RomDao
import com.obnelia.launcher.data.repositories.ScrapingRepository
import com.obnelia.launcher.data.repositories.ScrapingSettingsRepository
import com.obnelia.launcher.data.repository.AppRepository
import com.obnelia.launcher.data.repository.RomRepository
import com.obnelia.launcher.data.scraping.provider.IgdbProvider
import com.obnelia.launcher.data.scraping.provider.ScreenScraperProvider
import com.obnelia.launcher.data.scraping.provider.SteamGridDbProvider
import com.obnelia.launcher.data.scraping.provider.TheGamesDbProvider
import com.obnelia.launcher.data.scraping.retry.ScrapeRetryPolicy
import com.obnelia.launcher.domain.usecase.GetInstalledAppsUseCase
import com.obnelia.launcher.domain.usecase.LaunchAppUseCase
import com.obnelia.launcher.domain.usecase.ResolvePlatformCoverWindowUseCase
import com.obnelia.launcher.domain.usecase.ScrapeCollectionUseCase
import com.obnelia.launcher.domain.usecase.ScrapeGameUseCase
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object DomainModule {

    /**
     * Taken from the application context and cached as a singleton, so every consumer gets the
     * same PackageManager.
     */
    @Provides
    @Singleton
    fun providePackageManager(
        @ApplicationContext context: Context
    ): PackageManager {
        return context.packageManager
    }

    /**
     * Built anew on each injection. It depends only on AppRepository.
     */
    @Provides
    fun provideGetInstalledAppsUseCase(
        appRepository: AppRepository
    ): GetInstalledAppsUseCase {
        return GetInstalledAppsUseCase(appRepository)
    }

    /**
     * The application context lets launches work without an activity reference. This use case is
     * also unscoped.
     */
    @Provides
    fun provideLaunchAppUseCase(
        @ApplicationContext context: Context
    ): LaunchAppUseCase {
        return LaunchAppUseCase(context)
    }

    
    /**
     * A singleton so the scraping repository, the settings, four metadata providers and the retry
     * policy are bound together once and shared by every caller.
     */
    @Provides
    @Singleton
    fun provideScrapeGameUseCase(
        scrapingRepository: ScrapingRepository,
        scrapingSettingsRepository: ScrapingSettingsRepository,
        steamGridDbProvider: SteamGridDbProvider,
        screenScraperProvider: ScreenScraperProvider,
        theGamesDbProvider: TheGamesDbProvider,
        igdbProvider: IgdbProvider,
        retryPolicy: ScrapeRetryPolicy
    ): ScrapeGameUseCase {
        // Named arguments keep each provider tied to its own parameter even if the constructor's
        // parameter order changes.
        return ScrapeGameUseCase(
            scrapingRepository = scrapingRepository,
            scrapingSettingsRepository = scrapingSettingsRepository,
            steamGridDbProvider = steamGridDbProvider,
            screenScraperProvider = screenScraperProvider,
            theGamesDbProvider = theGamesDbProvider,
            igdbProvider = igdbProvider,
            retryPolicy = retryPolicy,
        )
    }
    
    /**
     * Unscoped: each injection builds a new collection scraper, but every one of them wraps the
     * shared ScrapeGameUseCase.
     */
    @Provides
    fun provideScrapeCollectionUseCase(
        romDao: RomDao,
        gameMediaDao: GameMediaDao,
        scrapeGameUseCase: ScrapeGameUseCase,
        scrapingSettingsRepository: ScrapingSettingsRepository,
        platformDao: PlatformDao,
        romRepository: RomRepository,
        resolvePlatformCoverWindow: ResolvePlatformCoverWindowUseCase,
    ): ScrapeCollectionUseCase {
        // It gets DAOs, repositories and the cover-window resolver from the graph. It does not
        // build its own game scraper.
        return ScrapeCollectionUseCase(
            romDao = romDao,
            gameMediaDao = gameMediaDao,
            scrapeGameUseCase = scrapeGameUseCase,
            scrapingSettingsRepository = scrapingSettingsRepository,
            platformDao = platformDao,
            romRepository = romRepository,
            resolvePlatformCoverWindow = resolvePlatformCoverWindow,
        )
    }
}
