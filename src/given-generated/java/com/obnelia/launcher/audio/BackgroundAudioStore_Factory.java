/*
 * Builds BackgroundAudioStore instances for Dagger. The factory holds one provider per constructor
 * argument. Each get() asks both providers for a value and hands the values to newInstance, which
 * only calls the constructor. Whether callers share one store or get a new one each time depends
 * on the providers and on how Dagger wraps this factory.
 */
package com.obnelia.launcher.audio;

import android.content.Context;

import com.obnelia.launcher.data.repositories.ScrapingSettingsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BackgroundAudioStore_Factory implements Factory<BackgroundAudioStore> {
  private final Provider<Context> contextProvider;

  private final Provider<ScrapingSettingsRepository> scrapingSettingsRepositoryProvider;

  public BackgroundAudioStore_Factory(Provider<Context> contextProvider,
      Provider<ScrapingSettingsRepository> scrapingSettingsRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.scrapingSettingsRepositoryProvider = scrapingSettingsRepositoryProvider;
  }

  @Override
  public BackgroundAudioStore get() {
    // The providers are resolved in constructor-argument order, context first.
    return newInstance(contextProvider.get(), scrapingSettingsRepositoryProvider.get());
  }

  public static BackgroundAudioStore_Factory create(Provider<Context> contextProvider,
      Provider<ScrapingSettingsRepository> scrapingSettingsRepositoryProvider) {
    return new BackgroundAudioStore_Factory(contextProvider, scrapingSettingsRepositoryProvider);
  }

  public static BackgroundAudioStore newInstance(Context context,
      ScrapingSettingsRepository scrapingSettingsRepository) {
    return new BackgroundAudioStore(context, scrapingSettingsRepository);
  }
}
