/*
 * Produces a TheGamesDbApi from a Retrofit: get() asks retrofitProvider for the Retrofit each time
 * it runs and forwards it to the static provideTheGamesDbApi. That method calls the module
 * singleton's provideTheGamesDbApi and passes the value through checkNotNullFromProvides. A null
 * from the module therefore surfaces as a NullPointerException instead of an injected null.
 */
package com.obnelia.launcher.di;

import com.obnelia.launcher.data.scraping.api.TheGamesDbApi;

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
public final class NetworkModule_ProvideTheGamesDbApiFactory implements Factory<TheGamesDbApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideTheGamesDbApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public TheGamesDbApi get() {
    return provideTheGamesDbApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideTheGamesDbApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideTheGamesDbApiFactory(retrofitProvider);
  }

  public static TheGamesDbApi provideTheGamesDbApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideTheGamesDbApi(retrofit));
  }
}
