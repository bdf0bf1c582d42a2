/*
 * Assembles the Retrofit used for TheGamesDb from two dependencies, an OkHttpClient and a Moshi
 * instance. get() resolves both providers and passes them to provideTheGamesDbRetrofit. That
 * method calls NetworkModule's method of the same name and turns a null result into a
 * NullPointerException.
 */
package com.obnelia.launcher.di;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class NetworkModule_ProvideTheGamesDbRetrofitFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<Moshi> moshiProvider;

  public NetworkModule_ProvideTheGamesDbRetrofitFactory(Provider<OkHttpClient> okHttpClientProvider,
      Provider<Moshi> moshiProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
    this.moshiProvider = moshiProvider;
  }

  @Override
  public Retrofit get() {
    // Java evaluates arguments left to right, so on each call the OkHttpClient is resolved before
    // the Moshi instance.
    return provideTheGamesDbRetrofit(okHttpClientProvider.get(), moshiProvider.get());
  }

  public static NetworkModule_ProvideTheGamesDbRetrofitFactory create(
      Provider<OkHttpClient> okHttpClientProvider, Provider<Moshi> moshiProvider) {
    return new NetworkModule_ProvideTheGamesDbRetrofitFactory(okHttpClientProvider, moshiProvider);
  }

  public static Retrofit provideTheGamesDbRetrofit(OkHttpClient okHttpClient, Moshi moshi) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideTheGamesDbRetrofit(okHttpClient, moshi));
  }
}
