/*
 * Creates the UserCollectionRepository over a PlatformDatabase, the same database type that the
 * platform, ROM and scraping repository bindings here take. get() resolves the database from
 * databaseProvider and passes it to provideUserCollectionRepository. That method delegates to the
 * RepositoryModule singleton and throws a NullPointerException when the module yields null.
 */
package com.obnelia.launcher.di;

import com.obnelia.launcher.data.PlatformDatabase;
import com.obnelia.launcher.data.repository.UserCollectionRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class RepositoryModule_ProvideUserCollectionRepositoryFactory implements Factory<UserCollectionRepository> {
  private final Provider<PlatformDatabase> databaseProvider;

  public RepositoryModule_ProvideUserCollectionRepositoryFactory(
      Provider<PlatformDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public UserCollectionRepository get() {
    return provideUserCollectionRepository(databaseProvider.get());
  }

  public static RepositoryModule_ProvideUserCollectionRepositoryFactory create(
      Provider<PlatformDatabase> databaseProvider) {
    // The database is not resolved when the factory is created, only when get() is called.
    return new RepositoryModule_ProvideUserCollectionRepositoryFactory(databaseProvider);
  }

  public static UserCollectionRepository provideUserCollectionRepository(PlatformDatabase database) {
    return Preconditions.checkNotNullFromProvides(RepositoryModule.INSTANCE.provideUserCollectionRepository(database));
  }
}
