package com.obnelia.launcher.domain.theme

/**
 * A theme catalog: its schema version and the list of [CatalogEntry] themes it lists.
 */
data class ThemeCatalog(
    val schemaVersion: Int,
    val themes: List<CatalogEntry>
)
