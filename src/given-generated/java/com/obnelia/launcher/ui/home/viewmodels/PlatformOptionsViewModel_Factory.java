/*
 * Builds PlatformOptionsViewModel instances for Dagger from nine dependency providers. create only
 * stores the providers and resolves none of them. Each get call resolves every provider once, in
 * constructor-parameter order, and passes the results to newInstance, which calls the view model's
 * constructor directly. newInstance can also be called on its own when every dependency is already
 * at hand. The only state is the set of final provider references, so one factory can serve any
 * number of get calls.
 */
package com.obnelia.launcher.ui.home.viewmodels;

import android.content.Context;

import com.obnelia.launcher.data.repository.PlatformJsonRepository;
import com.obnelia.launcher.data.repository.PlatformRepository;
import com.obnelia.launcher.data.repository.UserPlayerRepository;
import com.obnelia.launcher.data.themes.ThemeRepository;
import com.obnelia.launcher.events.AppEventBus;
import com.obnelia.launcher.managers.DualScreenManager;
import com.obnelia.launcher.managers.PlatformImageManager;
import com.obnelia.launcher.ui.home.platformoptions.PlatformMediaScrapeControllerFactory;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Implements dagger.internal.Factory, which makes it a javax.inject Provider of the view model, so
 * it can be handed to any code that expects one.
 */
public final class PlatformOptionsViewModel_Factory implements Factory<PlatformOptionsViewModel> {
  /**
   * The factory holds providers, not the dependencies they yield, so nothing is created until get
   * runs. Whether repeated get calls share a dependency is decided by that provider's scope, not
   * by this class.
   */
  private final Provider<PlatformRepository> platformRepositoryProvider;

  private final Provider<PlatformJsonRepository> platformJsonRepositoryProvider;

  private final Provider<UserPlayerRepository> userPlayerRepositoryProvider;

  private final Provider<PlatformImageManager> platformImageManagerProvider;

  private final Provider<AppEventBus> appEventBusProvider;

  private final Provider<DualScreenManager> dualScreenManagerProvider;

  private final Provider<ThemeRepository> themeRepositoryProvider;

  private final Provider<PlatformMediaScrapeControllerFactory> platformMediaScrapeControllerFactoryProvider;

  private final Provider<Context> contextProvider;

  /**
   * Stores the providers without checking them. A null provider only shows up as a
   * NullPointerException on the first get call, not here.
   */
  public PlatformOptionsViewModel_Factory(Provider<PlatformRepository> platformRepositoryProvider,
      Provider<PlatformJsonRepository> platformJsonRepositoryProvider,
      Provider<UserPlayerRepository> userPlayerRepositoryProvider,
      Provider<PlatformImageManager> platformImageManagerProvider,
      Provider<AppEventBus> appEventBusProvider,
      Provider<DualScreenManager> dualScreenManagerProvider,
      Provider<ThemeRepository> themeRepositoryProvider,
      Provider<PlatformMediaScrapeControllerFactory> platformMediaScrapeControllerFactoryProvider,
      Provider<Context> contextProvider) {
    this.platformRepositoryProvider = platformRepositoryProvider;
    this.platformJsonRepositoryProvider = platformJsonRepositoryProvider;
    this.userPlayerRepositoryProvider = userPlayerRepositoryProvider;
    this.platformImageManagerProvider = platformImageManagerProvider;
    this.appEventBusProvider = appEventBusProvider;
    this.dualScreenManagerProvider = dualScreenManagerProvider;
    this.themeRepositoryProvider = themeRepositoryProvider;
    this.platformMediaScrapeControllerFactoryProvider = platformMediaScrapeControllerFactoryProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public PlatformOptionsViewModel get() {
    // Java evaluates arguments left to right, so the providers are queried in the listed order. If
    // one throws, the later ones are never asked and no view model is built. Each call constructs
    // a fresh PlatformOptionsViewModel, so two get calls give two distinct objects.
    return newInstance(platformRepositoryProvider.get(), platformJsonRepositoryProvider.get(), userPlayerRepositoryProvider.get(), platformImageManagerProvider.get(), appEventBusProvider.get(), dualScreenManagerProvider.get(), themeRepositoryProvider.get(), platformMediaScrapeControllerFactoryProvider.get(), contextProvider.get());
  }

  public static PlatformOptionsViewModel_Factory create(
      Provider<PlatformRepository> platformRepositoryProvider,
      Provider<PlatformJsonRepository> platformJsonRepositoryProvider,
      Provider<UserPlayerRepository> userPlayerRepositoryProvider,
      Provider<PlatformImageManager> platformImageManagerProvider,
      Provider<AppEventBus> appEventBusProvider,
      Provider<DualScreenManager> dualScreenManagerProvider,
      Provider<ThemeRepository> themeRepositoryProvider,
      Provider<PlatformMediaScrapeControllerFactory> platformMediaScrapeControllerFactoryProvider,
      Provider<Context> contextProvider) {
    // Same as calling the constructor. No provider is queried here, so creating the factory has no
    // effect on the dependencies.
    return new PlatformOptionsViewModel_Factory(platformRepositoryProvider, platformJsonRepositoryProvider, userPlayerRepositoryProvider, platformImageManagerProvider, appEventBusProvider, dualScreenManagerProvider, themeRepositoryProvider, platformMediaScrapeControllerFactoryProvider, contextProvider);
  }

  public static PlatformOptionsViewModel newInstance(PlatformRepository platformRepository,
      PlatformJsonRepository platformJsonRepository,
      UserPlayerRepository userPlayerRepository, PlatformImageManager platformImageManager,
      AppEventBus appEventBus, DualScreenManager dualScreenManager,
      ThemeRepository themeRepository,
      PlatformMediaScrapeControllerFactory platformMediaScrapeControllerFactory,
      Context context) {
    // A direct constructor call that adds no caching, scoping or null checks of its own.
    return new PlatformOptionsViewModel(platformRepository, platformJsonRepository, userPlayerRepository, platformImageManager, appEventBus, dualScreenManager, themeRepository, platformMediaScrapeControllerFactory, context);
  }
}
