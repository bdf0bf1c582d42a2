/*
 * Creates BackgroundMusicManager objects for Dagger from five providers: a context, an app
 * settings repository, platform and ROM repositories, and a coroutine scope. create only stores
 * the providers in a new factory. get() resolves all five on every call and passes them to
 * newInstance, which invokes the constructor. The providers are the only state, and each field is
 * final and set once.
 */
package com.obnelia.launcher.audio;

import android.content.Context;

import com.obnelia.launcher.data.repositories.AppSettingsRepository;
import com.obnelia.launcher.data.repository.PlatformRepository;
import com.obnelia.launcher.data.repository.RomRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class BackgroundMusicManager_Factory implements Factory<BackgroundMusicManager> {
  private final Provider<Context> contextProvider;

  private final Provider<AppSettingsRepository> appSettingsRepositoryProvider;

  private final Provider<PlatformRepository> platformRepositoryProvider;

  private final Provider<RomRepository> romRepositoryProvider;

  private final Provider<CoroutineScope> applicationScopeProvider;

  public BackgroundMusicManager_Factory(Provider<Context> contextProvider,
      Provider<AppSettingsRepository> appSettingsRepositoryProvider,
      Provider<PlatformRepository> platformRepositoryProvider,
      Provider<RomRepository> romRepositoryProvider,
      Provider<CoroutineScope> applicationScopeProvider) {
    this.contextProvider = contextProvider;
    this.appSettingsRepositoryProvider = appSettingsRepositoryProvider;
    this.platformRepositoryProvider = platformRepositoryProvider;
    this.romRepositoryProvider = romRepositoryProvider;
    this.applicationScopeProvider = applicationScopeProvider;
  }

  @Override
  public BackgroundMusicManager get() {
    // Each get() calls every provider's get() once, in argument order. A provider that creates new
    // objects therefore yields fresh dependencies for every manager built, and a provider that
    // throws stops creation before the constructor runs.
    return newInstance(contextProvider.get(), appSettingsRepositoryProvider.get(), platformRepositoryProvider.get(), romRepositoryProvider.get(), applicationScopeProvider.get());
  }

  public static BackgroundMusicManager_Factory create(Provider<Context> contextProvider,
      Provider<AppSettingsRepository> appSettingsRepositoryProvider,
      Provider<PlatformRepository> platformRepositoryProvider,
      Provider<RomRepository> romRepositoryProvider,
      Provider<CoroutineScope> applicationScopeProvider) {
    return new BackgroundMusicManager_Factory(contextProvider, appSettingsRepositoryProvider, platformRepositoryProvider, romRepositoryProvider, applicationScopeProvider);
  }

  /**
   * newInstance bypasses the providers, so code that already holds the five dependencies can build
   * a manager directly. The arguments are passed by position, so their order must match the
   * constructor's.
   */
  public static BackgroundMusicManager newInstance(Context context,
      AppSettingsRepository appSettingsRepository, PlatformRepository platformRepository,
      RomRepository romRepository, CoroutineScope applicationScope) {
    return new BackgroundMusicManager(context, appSettingsRepository, platformRepository, romRepository, applicationScope);
  }
}
