/*
 * Creates NowPlayingWidgetDefinition objects for Dagger, resolving a NowPlayingManager from the
 * stored provider on each get call and passing it to the constructor through newInstance.
 */
package com.obnelia.launcher.ui.secondary.widgets.board.nowplaying;

import com.obnelia.launcher.services.NowPlayingManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NowPlayingWidgetDefinition_Factory implements Factory<NowPlayingWidgetDefinition> {
  private final Provider<NowPlayingManager> nowPlayingManagerProvider;

  public NowPlayingWidgetDefinition_Factory(
      Provider<NowPlayingManager> nowPlayingManagerProvider) {
    this.nowPlayingManagerProvider = nowPlayingManagerProvider;
  }

  @Override
  public NowPlayingWidgetDefinition get() {
    return newInstance(nowPlayingManagerProvider.get());
  }

  /**
   * create stores the provider without calling it, so the NowPlayingManager binding is first
   * resolved only when get runs.
   */
  public static NowPlayingWidgetDefinition_Factory create(
      Provider<NowPlayingManager> nowPlayingManagerProvider) {
    return new NowPlayingWidgetDefinition_Factory(nowPlayingManagerProvider);
  }

  public static NowPlayingWidgetDefinition newInstance(NowPlayingManager nowPlayingManager) {
    return new NowPlayingWidgetDefinition(nowPlayingManager);
  }
}
