/*
 * Wraps an injected map of board widget definitions keyed by id; looking up an unknown id returns
 * null.
 */
package com.obnelia.launcher.ui.secondary.widgets.board

import javax.inject.Inject
import javax.inject.Singleton

/** Lookup table for all known board widgets. */
@Singleton
class BoardWidgetRegistry @Inject constructor(
    private val definitions: Map<String, @JvmSuppressWildcards BoardWidgetDefinition>,
) {
    fun get(id: String): BoardWidgetDefinition? = definitions[id]
    fun all(): Collection<BoardWidgetDefinition> = definitions.values
}
