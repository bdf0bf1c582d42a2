/*
 * Supplies SlideLayoutEditorSessionStore through its no-argument constructor: each get() builds a
 * new store, while create() returns one shared factory.
 */
package com.obnelia.launcher.ui.home.slidelayout;

import dagger.internal.Factory;

public final class SlideLayoutEditorSessionStore_Factory implements Factory<SlideLayoutEditorSessionStore> {
  @Override
  public SlideLayoutEditorSessionStore get() {
    return newInstance();
  }

  public static SlideLayoutEditorSessionStore_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SlideLayoutEditorSessionStore newInstance() {
    return new SlideLayoutEditorSessionStore();
  }

  /**
   * The holder delays creating INSTANCE until create() first runs.
   */
  private static final class InstanceHolder {
    private static final SlideLayoutEditorSessionStore_Factory INSTANCE = new SlideLayoutEditorSessionStore_Factory();
  }
}
