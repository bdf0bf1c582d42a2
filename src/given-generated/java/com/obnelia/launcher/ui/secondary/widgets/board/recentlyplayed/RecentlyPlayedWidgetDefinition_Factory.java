/*
 * Creates RecentlyPlayedWidgetDefinition objects for Dagger: each get call asks the held provider
 * for a RecentlyPlayedWidgetManager and forwards it to the constructor via newInstance.
 */
package com.obnelia.launcher.ui.secondary.widgets.board.recentlyplayed;

import com.obnelia.launcher.managers.RecentlyPlayedWidgetManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RecentlyPlayedWidgetDefinition_Factory implements Factory<RecentlyPlayedWidgetDefinition> {
  private final Provider<RecentlyPlayedWidgetManager> managerProvider;

  public RecentlyPlayedWidgetDefinition_Factory(
      Provider<RecentlyPlayedWidgetManager> managerProvider) {
    this.managerProvider = managerProvider;
  }

  @Override
  public RecentlyPlayedWidgetDefinition get() {
    // Every call yields a new definition object, even if the provider returns the same manager.
    return newInstance(managerProvider.get());
  }

  public static RecentlyPlayedWidgetDefinition_Factory create(
      Provider<RecentlyPlayedWidgetManager> managerProvider) {
    return new RecentlyPlayedWidgetDefinition_Factory(managerProvider);
  }

  /**
   * Usable directly when a RecentlyPlayedWidgetManager is already at hand, bypassing the provider.
   */
  public static RecentlyPlayedWidgetDefinition newInstance(
      RecentlyPlayedWidgetManager manager) {
    return new RecentlyPlayedWidgetDefinition(manager);
  }
}
