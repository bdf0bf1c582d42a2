/*
 * Supplies ScrapingSessionManager objects through Dagger's Factory contract. The constructor only
 * stores eight providers. get() asks each one for a value, in the same order as the constructor
 * parameters, and passes the results to newInstance, which calls the ScrapingSessionManager
 * constructor. create() is a static wrapper around the constructor, and newInstance can be called
 * with ready-made values when no providers are involved. Nothing is cached here, so whether two
 * get() calls share collaborators depends on the bindings behind each provider.
 */
package com.obnelia.launcher.managers.scraping;

import android.content.Context;

import com.obnelia.launcher.data.dao.PlatformDao;
import com.obnelia.launcher.diagnostics.AppDiagnostics;
import com.obnelia.launcher.domain.usecase.ClearCoverArtUseCase;
import com.obnelia.launcher.domain.usecase.ScrapeCollectionUseCase;
import com.obnelia.launcher.events.AppEventBus;
import com.obnelia.launcher.managers.MediaValidationManager;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class ScrapingSessionManager_Factory implements Factory<ScrapingSessionManager> {
  /**
   * These final fields are set once in the constructor and are not read until get() runs, so no
   * provider is touched while the factory itself is being built.
   */
  private final Provider<Context> contextProvider;

  private final Provider<CoroutineScope> applicationScopeProvider;

  private final Provider<ScrapeCollectionUseCase> scrapeCollectionUseCaseProvider;

  private final Provider<ClearCoverArtUseCase> clearCoverArtUseCaseProvider;

  private final Provider<PlatformDao> platformDaoProvider;

  private final Provider<AppEventBus> appEventBusProvider;

  private final Provider<MediaValidationManager> mediaValidationManagerProvider;

  private final Provider<AppDiagnostics> appDiagnosticsProvider;

  public ScrapingSessionManager_Factory(Provider<Context> contextProvider,
      Provider<CoroutineScope> applicationScopeProvider,
      Provider<ScrapeCollectionUseCase> scrapeCollectionUseCaseProvider,
      Provider<ClearCoverArtUseCase> clearCoverArtUseCaseProvider,
      Provider<PlatformDao> platformDaoProvider, Provider<AppEventBus> appEventBusProvider,
      Provider<MediaValidationManager> mediaValidationManagerProvider,
      Provider<AppDiagnostics> appDiagnosticsProvider) {
    this.contextProvider = contextProvider;
    this.applicationScopeProvider = applicationScopeProvider;
    this.scrapeCollectionUseCaseProvider = scrapeCollectionUseCaseProvider;
    this.clearCoverArtUseCaseProvider = clearCoverArtUseCaseProvider;
    this.platformDaoProvider = platformDaoProvider;
    this.appEventBusProvider = appEventBusProvider;
    this.mediaValidationManagerProvider = mediaValidationManagerProvider;
    this.appDiagnosticsProvider = appDiagnosticsProvider;
  }

  @Override
  public ScrapingSessionManager get() {
    // The eight provider lookups run left to right before the constructor call. If one of them
    // throws, the later providers are not asked and no ScrapingSessionManager is created.
    return newInstance(contextProvider.get(), applicationScopeProvider.get(), scrapeCollectionUseCaseProvider.get(), clearCoverArtUseCaseProvider.get(), platformDaoProvider.get(), appEventBusProvider.get(), mediaValidationManagerProvider.get(), appDiagnosticsProvider.get());
  }

  public static ScrapingSessionManager_Factory create(Provider<Context> contextProvider,
      Provider<CoroutineScope> applicationScopeProvider,
      Provider<ScrapeCollectionUseCase> scrapeCollectionUseCaseProvider,
      Provider<ClearCoverArtUseCase> clearCoverArtUseCaseProvider,
      Provider<PlatformDao> platformDaoProvider, Provider<AppEventBus> appEventBusProvider,
      Provider<MediaValidationManager> mediaValidationManagerProvider,
      Provider<AppDiagnostics> appDiagnosticsProvider) {
    return new ScrapingSessionManager_Factory(contextProvider, applicationScopeProvider, scrapeCollectionUseCaseProvider, clearCoverArtUseCaseProvider, platformDaoProvider, appEventBusProvider, mediaValidationManagerProvider, appDiagnosticsProvider);
  }

  public static ScrapingSessionManager newInstance(Context context,
      CoroutineScope applicationScope, ScrapeCollectionUseCase scrapeCollectionUseCase,
      ClearCoverArtUseCase clearCoverArtUseCase, PlatformDao platformDao,
      AppEventBus appEventBus, MediaValidationManager mediaValidationManager,
      AppDiagnostics appDiagnostics) {
    // Arguments reach the constructor by position with no null checks here, so this order must
    // match ScrapingSessionManager's constructor, and a null from any provider is passed on
    // unchanged.
    return new ScrapingSessionManager(context, applicationScope, scrapeCollectionUseCase, clearCoverArtUseCase, platformDao, appEventBus, mediaValidationManager, appDiagnostics);
  }
}
