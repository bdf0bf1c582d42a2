/*
 * Supplies the AppSettingsRepository by resolving a Context and handing it to RepositoryModule's
 * provideAppSettingsRepository. get() and the static provideAppSettingsRepository share one path,
 * and get() only adds the provider lookup. The module result passes through
 * checkNotNullFromProvides, so a null return throws instead of being injected.
 */
package com.obnelia.launcher.di;

import android.content.Context;

import com.obnelia.launcher.data.repositories.AppSettingsRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class RepositoryModule_ProvideAppSettingsRepositoryFactory implements Factory<AppSettingsRepository> {
  private final Provider<Context> contextProvider;

  public RepositoryModule_ProvideAppSettingsRepositoryFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AppSettingsRepository get() {
    return provideAppSettingsRepository(contextProvider.get());
  }

  public static RepositoryModule_ProvideAppSettingsRepositoryFactory create(
      Provider<Context> contextProvider) {
    // create() only wraps the provider, and no Context is resolved until get() is called.
    return new RepositoryModule_ProvideAppSettingsRepositoryFactory(contextProvider);
  }

  public static AppSettingsRepository provideAppSettingsRepository(Context context) {
    return Preconditions.checkNotNullFromProvides(RepositoryModule.INSTANCE.provideAppSettingsRepository(context));
  }
}
