/*
 * Creates SoundManager objects for Dagger from five providers: a context, sound settings and app
 * settings repositories, an AppEventBus and a BackgroundMusicManager. get() resolves each provider
 * and passes the values to newInstance, which calls the SoundManager constructor. create only
 * wraps the providers in a new factory. Because one provider yields a BackgroundMusicManager,
 * every get() also obtains one of those before the SoundManager exists.
 */
package com.obnelia.launcher.audio;

import android.content.Context;

import com.obnelia.launcher.data.repositories.AppSettingsRepository;
import com.obnelia.launcher.data.repositories.SoundSettingsRepository;
import com.obnelia.launcher.events.AppEventBus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SoundManager_Factory implements Factory<SoundManager> {
  private final Provider<Context> contextProvider;

  private final Provider<SoundSettingsRepository> settingsRepositoryProvider;

  private final Provider<AppEventBus> eventBusProvider;

  private final Provider<BackgroundMusicManager> backgroundMusicManagerProvider;

  private final Provider<AppSettingsRepository> appSettingsRepositoryProvider;

  public SoundManager_Factory(Provider<Context> contextProvider,
      Provider<SoundSettingsRepository> settingsRepositoryProvider,
      Provider<AppEventBus> eventBusProvider,
      Provider<BackgroundMusicManager> backgroundMusicManagerProvider,
      Provider<AppSettingsRepository> appSettingsRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.eventBusProvider = eventBusProvider;
    this.backgroundMusicManagerProvider = backgroundMusicManagerProvider;
    this.appSettingsRepositoryProvider = appSettingsRepositoryProvider;
  }

  @Override
  public SoundManager get() {
    // Providers are called in constructor order: context, sound settings, event bus, music
    // manager, then app settings. If one throws, the providers after it are never called and no
    // SoundManager is built.
    return newInstance(contextProvider.get(), settingsRepositoryProvider.get(), eventBusProvider.get(), backgroundMusicManagerProvider.get(), appSettingsRepositoryProvider.get());
  }

  public static SoundManager_Factory create(Provider<Context> contextProvider,
      Provider<SoundSettingsRepository> settingsRepositoryProvider,
      Provider<AppEventBus> eventBusProvider,
      Provider<BackgroundMusicManager> backgroundMusicManagerProvider,
      Provider<AppSettingsRepository> appSettingsRepositoryProvider) {
    return new SoundManager_Factory(contextProvider, settingsRepositoryProvider, eventBusProvider, backgroundMusicManagerProvider, appSettingsRepositoryProvider);
  }

  /**
   * The settingsRepository parameter holds the sound settings repository. It is a different type
   * from the appSettingsRepository passed last, so swapping the two would not compile.
   */
  public static SoundManager newInstance(Context context,
      SoundSettingsRepository settingsRepository, AppEventBus eventBus,
      BackgroundMusicManager backgroundMusicManager,
      AppSettingsRepository appSettingsRepository) {
    return new SoundManager(context, settingsRepository, eventBus, backgroundMusicManager, appSettingsRepository);
  }
}
