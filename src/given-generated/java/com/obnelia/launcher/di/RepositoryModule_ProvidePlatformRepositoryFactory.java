/*
 * Yields a PlatformRepository built over a PlatformDatabase. Each get() fetches the database from
 * databaseProvider and routes it through the static providePlatformRepository. That method
 * delegates to the RepositoryModule singleton and throws a NullPointerException if the singleton
 * returns null.
 */
package com.obnelia.launcher.di;

import com.obnelia.launcher.data.PlatformDatabase;
import com.obnelia.launcher.data.repository.PlatformRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class RepositoryModule_ProvidePlatformRepositoryFactory implements Factory<PlatformRepository> {
  private final Provider<PlatformDatabase> databaseProvider;

  public RepositoryModule_ProvidePlatformRepositoryFactory(
      Provider<PlatformDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public PlatformRepository get() {
    // No result is kept between calls, so each get() asks the module for a repository again.
    return providePlatformRepository(databaseProvider.get());
  }

  public static RepositoryModule_ProvidePlatformRepositoryFactory create(
      Provider<PlatformDatabase> databaseProvider) {
    return new RepositoryModule_ProvidePlatformRepositoryFactory(databaseProvider);
  }

  public static PlatformRepository providePlatformRepository(PlatformDatabase database) {
    return Preconditions.checkNotNullFromProvides(RepositoryModule.INSTANCE.providePlatformRepository(database));
  }
}
