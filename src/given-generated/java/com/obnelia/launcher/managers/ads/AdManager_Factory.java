/*
 * Builds AdManager objects for Dagger: each get() call asks the three stored providers for a
 * Context, a ConsentManager and a CoroutineScope, in that order, and passes them to newInstance,
 * which calls the AdManager constructor directly.
 */
package com.obnelia.launcher.managers.ads;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class AdManager_Factory implements Factory<AdManager> {
  /**
   * The constructor only stores the providers and never asks them for a value, so the factory
   * holds no AdManager of its own and each get() queries them again.
   */
  private final Provider<Context> contextProvider;

  private final Provider<ConsentManager> consentManagerProvider;

  private final Provider<CoroutineScope> scopeProvider;

  public AdManager_Factory(Provider<Context> contextProvider,
      Provider<ConsentManager> consentManagerProvider, Provider<CoroutineScope> scopeProvider) {
    this.contextProvider = contextProvider;
    this.consentManagerProvider = consentManagerProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public AdManager get() {
    return newInstance(contextProvider.get(), consentManagerProvider.get(), scopeProvider.get());
  }

  public static AdManager_Factory create(Provider<Context> contextProvider,
      Provider<ConsentManager> consentManagerProvider, Provider<CoroutineScope> scopeProvider) {
    return new AdManager_Factory(contextProvider, consentManagerProvider, scopeProvider);
  }

  public static AdManager newInstance(Context context, ConsentManager consentManager,
      CoroutineScope scope) {
    return new AdManager(context, consentManager, scope);
  }
}
