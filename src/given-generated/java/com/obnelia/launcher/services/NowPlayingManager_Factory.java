/*
 * Creates NowPlayingManager objects for Dagger from a Context provider and an application
 * CoroutineScope provider, asking both on every get() call and passing the results to newInstance.
 */
package com.obnelia.launcher.services;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class NowPlayingManager_Factory implements Factory<NowPlayingManager> {
  private final Provider<Context> contextProvider;

  private final Provider<CoroutineScope> applicationScopeProvider;

  public NowPlayingManager_Factory(Provider<Context> contextProvider,
      Provider<CoroutineScope> applicationScopeProvider) {
    this.contextProvider = contextProvider;
    this.applicationScopeProvider = applicationScopeProvider;
  }

  @Override
  public NowPlayingManager get() {
    // The Context is fetched before the scope. Because newInstance is static, callers that already
    // hold both values can build a NowPlayingManager without any providers.
    return newInstance(contextProvider.get(), applicationScopeProvider.get());
  }

  public static NowPlayingManager_Factory create(Provider<Context> contextProvider,
      Provider<CoroutineScope> applicationScopeProvider) {
    return new NowPlayingManager_Factory(contextProvider, applicationScopeProvider);
  }

  public static NowPlayingManager newInstance(Context context, CoroutineScope applicationScope) {
    return new NowPlayingManager(context, applicationScope);
  }
}
