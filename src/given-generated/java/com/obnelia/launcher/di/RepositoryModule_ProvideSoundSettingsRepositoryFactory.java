/*
 * Provides the SoundSettingsRepository, built from a Context. get() looks up the Context on each
 * call and forwards it to the static provideSoundSettingsRepository. That method delegates to
 * RepositoryModule.INSTANCE and throws a NullPointerException instead of returning null. Code that
 * already holds a Context can call the static method and skip the provider.
 */
package com.obnelia.launcher.di;

import android.content.Context;

import com.obnelia.launcher.data.repositories.SoundSettingsRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class RepositoryModule_ProvideSoundSettingsRepositoryFactory implements Factory<SoundSettingsRepository> {
  private final Provider<Context> contextProvider;

  public RepositoryModule_ProvideSoundSettingsRepositoryFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SoundSettingsRepository get() {
    // Nothing is cached between calls to get().
    return provideSoundSettingsRepository(contextProvider.get());
  }

  public static RepositoryModule_ProvideSoundSettingsRepositoryFactory create(
      Provider<Context> contextProvider) {
    return new RepositoryModule_ProvideSoundSettingsRepositoryFactory(contextProvider);
  }

  public static SoundSettingsRepository provideSoundSettingsRepository(Context context) {
    return Preconditions.checkNotNullFromProvides(RepositoryModule.INSTANCE.provideSoundSettingsRepository(context));
  }
}
