/*
 * Builds a BoardWidgetRegistry for Dagger from a String-keyed map of BoardWidgetDefinition values,
 * taken from the held provider each time get is called.
 */
package com.obnelia.launcher.ui.secondary.widgets.board;

import dagger.internal.Factory;

import java.util.Map;

import javax.inject.Provider;

public final class BoardWidgetRegistry_Factory implements Factory<BoardWidgetRegistry> {
  private final Provider<Map<String, BoardWidgetDefinition>> definitionsProvider;

  public BoardWidgetRegistry_Factory(
      Provider<Map<String, BoardWidgetDefinition>> definitionsProvider) {
    this.definitionsProvider = definitionsProvider;
  }

  @Override
  public BoardWidgetRegistry get() {
    // The whole map is fetched per call and handed to the registry constructor; this factory
    // passes it on without filtering or inspecting its entries.
    return newInstance(definitionsProvider.get());
  }

  public static BoardWidgetRegistry_Factory create(
      Provider<Map<String, BoardWidgetDefinition>> definitionsProvider) {
    return new BoardWidgetRegistry_Factory(definitionsProvider);
  }

  public static BoardWidgetRegistry newInstance(
      Map<String, BoardWidgetDefinition> definitions) {
    return new BoardWidgetRegistry(definitions);
  }
}
