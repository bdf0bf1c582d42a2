/*
 * Supplies the ScrapingSettingsRepository from a Context. get() resolves the Context through
 * contextProvider and passes it to provideScrapingSettingsRepository, which asks the
 * RepositoryModule singleton for the repository and throws a NullPointerException if it receives
 * null. The same repository type is one of the inputs of the scraping repository binding in this
 * package.
 */
package com.obnelia.launcher.di;

import android.content.Context;

import com.obnelia.launcher.data.repositories.ScrapingSettingsRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class RepositoryModule_ProvideScrapingSettingsRepositoryFactory implements Factory<ScrapingSettingsRepository> {
  private final Provider<Context> contextProvider;

  public RepositoryModule_ProvideScrapingSettingsRepositoryFactory(
      Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ScrapingSettingsRepository get() {
    return provideScrapingSettingsRepository(contextProvider.get());
  }

  public static RepositoryModule_ProvideScrapingSettingsRepositoryFactory create(
      Provider<Context> contextProvider) {
    // The provider is only stored here and is not resolved.
    return new RepositoryModule_ProvideScrapingSettingsRepositoryFactory(contextProvider);
  }

  public static ScrapingSettingsRepository provideScrapingSettingsRepository(Context context) {
    return Preconditions.checkNotNullFromProvides(RepositoryModule.INSTANCE.provideScrapingSettingsRepository(context));
  }
}
