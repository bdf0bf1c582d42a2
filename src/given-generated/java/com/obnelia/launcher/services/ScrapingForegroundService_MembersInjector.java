/*
 * Sets the scrapingSessionManager and applicationScope fields on a ScrapingForegroundService that
 * already exists. injectMembers pulls one value from each stored provider and writes it with the
 * matching static setter. The setters assign the fields directly, so those fields must not be
 * private.
 */
package com.obnelia.launcher.services;

import com.obnelia.launcher.managers.scraping.ScrapingSessionManager;

import dagger.MembersInjector;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class ScrapingForegroundService_MembersInjector implements MembersInjector<ScrapingForegroundService> {
  private final Provider<ScrapingSessionManager> scrapingSessionManagerProvider;

  private final Provider<CoroutineScope> applicationScopeProvider;

  public ScrapingForegroundService_MembersInjector(
      Provider<ScrapingSessionManager> scrapingSessionManagerProvider,
      Provider<CoroutineScope> applicationScopeProvider) {
    this.scrapingSessionManagerProvider = scrapingSessionManagerProvider;
    this.applicationScopeProvider = applicationScopeProvider;
  }

  public static MembersInjector<ScrapingForegroundService> create(
      Provider<ScrapingSessionManager> scrapingSessionManagerProvider,
      Provider<CoroutineScope> applicationScopeProvider) {
    return new ScrapingForegroundService_MembersInjector(scrapingSessionManagerProvider, applicationScopeProvider);
  }

  @Override
  public void injectMembers(ScrapingForegroundService instance) {
    // The session manager is assigned before the scope, and nothing is checked for null. A null
    // instance stops injection with a NullPointerException at the first write, and a null provider
    // value is stored as is.
    injectScrapingSessionManager(instance, scrapingSessionManagerProvider.get());
    injectApplicationScope(instance, applicationScopeProvider.get());
  }

  public static void injectScrapingSessionManager(ScrapingForegroundService instance,
      ScrapingSessionManager scrapingSessionManager) {
    instance.scrapingSessionManager = scrapingSessionManager;
  }

  public static void injectApplicationScope(ScrapingForegroundService instance,
      CoroutineScope applicationScope) {
    instance.applicationScope = applicationScope;
  }
}
