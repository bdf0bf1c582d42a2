/*
 * Wraps a TheGamesDbApi into a TheGamesDbProvider. Each get() resolves the api from apiProvider
 * and hands it to provideTheGamesDbProvider, which delegates to NetworkModule.INSTANCE and refuses
 * a null return by throwing a NullPointerException.
 */
package com.obnelia.launcher.di;

import com.obnelia.launcher.data.scraping.api.TheGamesDbApi;
import com.obnelia.launcher.data.scraping.provider.TheGamesDbProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class NetworkModule_ProvideTheGamesDbProviderFactory implements Factory<TheGamesDbProvider> {
  // The api is only requested when get() runs, so constructing this factory does not resolve it.
  private final Provider<TheGamesDbApi> apiProvider;

  public NetworkModule_ProvideTheGamesDbProviderFactory(Provider<TheGamesDbApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public TheGamesDbProvider get() {
    return provideTheGamesDbProvider(apiProvider.get());
  }

  public static NetworkModule_ProvideTheGamesDbProviderFactory create(
      Provider<TheGamesDbApi> apiProvider) {
    return new NetworkModule_ProvideTheGamesDbProviderFactory(apiProvider);
  }

  public static TheGamesDbProvider provideTheGamesDbProvider(TheGamesDbApi api) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideTheGamesDbProvider(api));
  }
}
