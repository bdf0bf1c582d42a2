/*
 * Builds the SteamGridDbApi binding: get() takes a Retrofit from the stored provider and passes it
 * to NetworkModule's provideSteamGridDbApi. The result goes through checkNotNullFromProvides,
 * which throws a NullPointerException if the module returns null. Callers that already hold a
 * Retrofit can call the static provideSteamGridDbApi and skip the provider.
 */
package com.obnelia.launcher.di;

import com.obnelia.launcher.data.scraping.api.SteamGridDbApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class NetworkModule_ProvideSteamGridDbApiFactory implements Factory<SteamGridDbApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideSteamGridDbApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public SteamGridDbApi get() {
    // Retrofit is looked up again on every call, and this class caches nothing between calls.
    return provideSteamGridDbApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideSteamGridDbApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideSteamGridDbApiFactory(retrofitProvider);
  }

  public static SteamGridDbApi provideSteamGridDbApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideSteamGridDbApi(retrofit));
  }
}
