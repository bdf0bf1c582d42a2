package com.obnelia.launcher.domain.theme

/**
 * A named theme catalog repository, identified by the URL of its index.
 */
data class CatalogRepo(val name: String, val indexUrl: String)
