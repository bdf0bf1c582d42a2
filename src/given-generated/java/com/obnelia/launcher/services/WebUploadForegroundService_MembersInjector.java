/*
 * Injects a WebUploadServerManager and an application CoroutineScope into the serverManager and
 * applicationScope fields of a WebUploadForegroundService. The constructor only keeps the
 * providers. The work happens in injectMembers, which queries them and delegates to the two static
 * setters.
 */
package com.obnelia.launcher.services;

import com.obnelia.launcher.managers.WebUploadServerManager;

import dagger.MembersInjector;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class WebUploadForegroundService_MembersInjector implements MembersInjector<WebUploadForegroundService> {
  private final Provider<WebUploadServerManager> serverManagerProvider;

  private final Provider<CoroutineScope> applicationScopeProvider;

  public WebUploadForegroundService_MembersInjector(
      Provider<WebUploadServerManager> serverManagerProvider,
      Provider<CoroutineScope> applicationScopeProvider) {
    this.serverManagerProvider = serverManagerProvider;
    this.applicationScopeProvider = applicationScopeProvider;
  }

  public static MembersInjector<WebUploadForegroundService> create(
      Provider<WebUploadServerManager> serverManagerProvider,
      Provider<CoroutineScope> applicationScopeProvider) {
    return new WebUploadForegroundService_MembersInjector(serverManagerProvider, applicationScopeProvider);
  }

  @Override
  public void injectMembers(WebUploadForegroundService instance) {
    // The server manager goes in before the scope. Both setters are also public and static, so a
    // caller can assign either field alone with a value it already has, without going through the
    // providers.
    injectServerManager(instance, serverManagerProvider.get());
    injectApplicationScope(instance, applicationScopeProvider.get());
  }

  public static void injectServerManager(WebUploadForegroundService instance,
      WebUploadServerManager serverManager) {
    instance.serverManager = serverManager;
  }

  public static void injectApplicationScope(WebUploadForegroundService instance,
      CoroutineScope applicationScope) {
    instance.applicationScope = applicationScope;
  }
}
