/*
 * Assembles HomeActionsFactory objects from five providers: platform repository, setup
 * coordinator, dual-screen manager, background music manager and Context. The factory instance
 * keeps the providers. In get(), it resolves each one and forwards the values to newInstance,
 * which runs the HomeActionsFactory constructor. The static create builds this factory from
 * providers, while newInstance skips providers entirely for callers that already have the values.
 */
package com.obnelia.launcher.ui.home;

import android.content.Context;

import com.obnelia.launcher.audio.BackgroundMusicManager;
import com.obnelia.launcher.data.repository.PlatformRepository;
import com.obnelia.launcher.managers.DualScreenManager;
import com.obnelia.launcher.managers.SetupCoordinator;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HomeActionsFactory_Factory implements Factory<HomeActionsFactory> {
  private final Provider<PlatformRepository> platformRepositoryProvider;

  private final Provider<SetupCoordinator> setupCoordinatorProvider;

  private final Provider<DualScreenManager> dualScreenManagerProvider;

  private final Provider<BackgroundMusicManager> backgroundMusicManagerProvider;

  /**
   * Context comes last here, whereas AppBrightnessController_Factory and
   * AppVolumeController_Factory take it first. The order is fixed by the HomeActionsFactory
   * constructor, so reordering its parameters means updating every positional call here to match.
   */
  private final Provider<Context> contextProvider;

  public HomeActionsFactory_Factory(Provider<PlatformRepository> platformRepositoryProvider,
      Provider<SetupCoordinator> setupCoordinatorProvider,
      Provider<DualScreenManager> dualScreenManagerProvider,
      Provider<BackgroundMusicManager> backgroundMusicManagerProvider,
      Provider<Context> contextProvider) {
    this.platformRepositoryProvider = platformRepositoryProvider;
    this.setupCoordinatorProvider = setupCoordinatorProvider;
    this.dualScreenManagerProvider = dualScreenManagerProvider;
    this.backgroundMusicManagerProvider = backgroundMusicManagerProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public HomeActionsFactory get() {
    // Providers are resolved in field order on each call and no result is kept, so each get()
    // yields a new HomeActionsFactory.
    return newInstance(platformRepositoryProvider.get(), setupCoordinatorProvider.get(), dualScreenManagerProvider.get(), backgroundMusicManagerProvider.get(), contextProvider.get());
  }

  public static HomeActionsFactory_Factory create(
      Provider<PlatformRepository> platformRepositoryProvider,
      Provider<SetupCoordinator> setupCoordinatorProvider,
      Provider<DualScreenManager> dualScreenManagerProvider,
      Provider<BackgroundMusicManager> backgroundMusicManagerProvider,
      Provider<Context> contextProvider) {
    return new HomeActionsFactory_Factory(platformRepositoryProvider, setupCoordinatorProvider, dualScreenManagerProvider, backgroundMusicManagerProvider, contextProvider);
  }

  public static HomeActionsFactory newInstance(PlatformRepository platformRepository,
      SetupCoordinator setupCoordinator, DualScreenManager dualScreenManager,
      BackgroundMusicManager backgroundMusicManager, Context context) {
    return new HomeActionsFactory(platformRepository, setupCoordinator, dualScreenManager, backgroundMusicManager, context);
  }
}
