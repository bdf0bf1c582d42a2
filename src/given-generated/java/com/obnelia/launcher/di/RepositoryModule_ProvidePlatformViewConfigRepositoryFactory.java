/*
 * Creates the PlatformViewConfigRepository from two inputs, a PlatformViewConfigDao and an
 * AppEventBus. get() resolves both providers and passes them, dao first, to
 * providePlatformViewConfigRepository. That method calls the RepositoryModule singleton and throws
 * a NullPointerException when the module returns null.
 */
package com.obnelia.launcher.di;

import com.obnelia.launcher.data.dao.PlatformViewConfigDao;
import com.obnelia.launcher.data.repositories.PlatformViewConfigRepository;
import com.obnelia.launcher.events.AppEventBus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class RepositoryModule_ProvidePlatformViewConfigRepositoryFactory implements Factory<PlatformViewConfigRepository> {
  private final Provider<PlatformViewConfigDao> daoProvider;

  // Like the dao, the event bus is held as a provider and is only obtained when get() runs.
  private final Provider<AppEventBus> appEventBusProvider;

  public RepositoryModule_ProvidePlatformViewConfigRepositoryFactory(
      Provider<PlatformViewConfigDao> daoProvider, Provider<AppEventBus> appEventBusProvider) {
    this.daoProvider = daoProvider;
    this.appEventBusProvider = appEventBusProvider;
  }

  @Override
  public PlatformViewConfigRepository get() {
    // Arguments evaluate left to right, so on each call the dao is resolved before the event bus.
    return providePlatformViewConfigRepository(daoProvider.get(), appEventBusProvider.get());
  }

  public static RepositoryModule_ProvidePlatformViewConfigRepositoryFactory create(
      Provider<PlatformViewConfigDao> daoProvider, Provider<AppEventBus> appEventBusProvider) {
    return new RepositoryModule_ProvidePlatformViewConfigRepositoryFactory(daoProvider, appEventBusProvider);
  }

  public static PlatformViewConfigRepository providePlatformViewConfigRepository(
      PlatformViewConfigDao dao, AppEventBus appEventBus) {
    return Preconditions.checkNotNullFromProvides(RepositoryModule.INSTANCE.providePlatformViewConfigRepository(dao, appEventBus));
  }
}
