/*
 * Pairs a schema version number with the list of catalog repositories.
 */
package com.obnelia.launcher.domain.theme

data class ThemeRegistry(
    val schemaVersion: Int,
    val repos: List<CatalogRepo>,
)
