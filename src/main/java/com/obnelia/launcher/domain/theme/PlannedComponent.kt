/*
 * Holds an optional globalPath plus platformPaths, a string-keyed map of path strings.
 */
package com.obnelia.launcher.domain.theme

data class PlannedComponent(
    val globalPath: String?,
    val platformPaths: Map<String, String>,
)
