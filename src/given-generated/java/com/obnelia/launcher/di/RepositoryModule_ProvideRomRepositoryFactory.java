/*
 * Provides the RomRepository, which needs a PlatformDatabase, a Context and a ScanActivityTracker.
 * The three providers are stored at construction and only consulted inside get(), which resolves
 * them in that order and forwards them to provideRomRepository. That static method delegates to
 * RepositoryModule.INSTANCE and throws a NullPointerException if the module hands back null.
 */
package com.obnelia.launcher.di;

import android.content.Context;

import com.obnelia.launcher.data.PlatformDatabase;
import com.obnelia.launcher.data.repository.RomRepository;
import com.obnelia.launcher.data.scanning.ScanActivityTracker;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class RepositoryModule_ProvideRomRepositoryFactory implements Factory<RomRepository> {
  private final Provider<PlatformDatabase> databaseProvider;

  private final Provider<Context> contextProvider;

  private final Provider<ScanActivityTracker> scanActivityTrackerProvider;

  public RepositoryModule_ProvideRomRepositoryFactory(
      Provider<PlatformDatabase> databaseProvider, Provider<Context> contextProvider,
      Provider<ScanActivityTracker> scanActivityTrackerProvider) {
    this.databaseProvider = databaseProvider;
    this.contextProvider = contextProvider;
    this.scanActivityTrackerProvider = scanActivityTrackerProvider;
  }

  @Override
  public RomRepository get() {
    // Each provider is called once per get(), left to right: database first, then context, then
    // tracker.
    return provideRomRepository(databaseProvider.get(), contextProvider.get(), scanActivityTrackerProvider.get());
  }

  public static RepositoryModule_ProvideRomRepositoryFactory create(
      Provider<PlatformDatabase> databaseProvider, Provider<Context> contextProvider,
      Provider<ScanActivityTracker> scanActivityTrackerProvider) {
    return new RepositoryModule_ProvideRomRepositoryFactory(databaseProvider, contextProvider, scanActivityTrackerProvider);
  }

  // This method can be called directly with ready instances, bypassing the providers, and the null
  // check still applies.
  public static RomRepository provideRomRepository(PlatformDatabase database, Context context,
      ScanActivityTracker scanActivityTracker) {
    return Preconditions.checkNotNullFromProvides(RepositoryModule.INSTANCE.provideRomRepository(database, context, scanActivityTracker));
  }
}
