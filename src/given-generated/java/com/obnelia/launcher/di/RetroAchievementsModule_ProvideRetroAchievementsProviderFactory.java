/*
 * Exposes a RetroAchievementsProvider by obtaining a RetroAchievementsProviderImpl and passing it
 * to RetroAchievementsModule's provideRetroAchievementsProvider, which makes the
 * RetroAchievementsProvider type injectable. get() resolves the implementation on each call, and
 * the static method can be used directly with an existing implementation. Both paths throw a
 * NullPointerException if the module returns null.
 */
package com.obnelia.launcher.di;

import com.obnelia.launcher.data.retroachievements.RetroAchievementsProvider;
import com.obnelia.launcher.data.retroachievements.RetroAchievementsProviderImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class RetroAchievementsModule_ProvideRetroAchievementsProviderFactory implements Factory<RetroAchievementsProvider> {
  // The implementation comes from its own binding and is looked up only when get() runs.
  private final Provider<RetroAchievementsProviderImpl> implProvider;

  public RetroAchievementsModule_ProvideRetroAchievementsProviderFactory(
      Provider<RetroAchievementsProviderImpl> implProvider) {
    this.implProvider = implProvider;
  }

  @Override
  public RetroAchievementsProvider get() {
    return provideRetroAchievementsProvider(implProvider.get());
  }

  public static RetroAchievementsModule_ProvideRetroAchievementsProviderFactory create(
      Provider<RetroAchievementsProviderImpl> implProvider) {
    return new RetroAchievementsModule_ProvideRetroAchievementsProviderFactory(implProvider);
  }

  public static RetroAchievementsProvider provideRetroAchievementsProvider(
      RetroAchievementsProviderImpl impl) {
    return Preconditions.checkNotNullFromProvides(RetroAchievementsModule.INSTANCE.provideRetroAchievementsProvider(impl));
  }
}
