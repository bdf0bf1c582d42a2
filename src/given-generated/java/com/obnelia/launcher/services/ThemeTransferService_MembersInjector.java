/*
 * Fills a ThemeTransferService's transfers and scope fields. injectMembers reads the two providers
 * once per call and assigns the results through the static setters injectTransfers and
 * injectScope.
 */
package com.obnelia.launcher.services;

import com.obnelia.launcher.data.themes.ThemeTransferManager;

import dagger.MembersInjector;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class ThemeTransferService_MembersInjector implements MembersInjector<ThemeTransferService> {
  private final Provider<ThemeTransferManager> transfersProvider;

  private final Provider<CoroutineScope> scopeProvider;

  public ThemeTransferService_MembersInjector(Provider<ThemeTransferManager> transfersProvider,
      Provider<CoroutineScope> scopeProvider) {
    this.transfersProvider = transfersProvider;
    this.scopeProvider = scopeProvider;
  }

  public static MembersInjector<ThemeTransferService> create(
      Provider<ThemeTransferManager> transfersProvider, Provider<CoroutineScope> scopeProvider) {
    return new ThemeTransferService_MembersInjector(transfersProvider, scopeProvider);
  }

  @Override
  public void injectMembers(ThemeTransferService instance) {
    // The transfers field is set first, then scope. Calling this again on the same service
    // overwrites both fields with whatever the providers return at that time, rather than keeping
    // the earlier values.
    injectTransfers(instance, transfersProvider.get());
    injectScope(instance, scopeProvider.get());
  }

  public static void injectTransfers(ThemeTransferService instance,
      ThemeTransferManager transfers) {
    instance.transfers = transfers;
  }

  public static void injectScope(ThemeTransferService instance, CoroutineScope scope) {
    instance.scope = scope;
  }
}
