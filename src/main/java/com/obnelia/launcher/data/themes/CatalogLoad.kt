/*
 * Holds the loaded catalog items and whether they were served from cache.
 */
package com.obnelia.launcher.data.themes

data class CatalogLoad(val items: List<CatalogThemeItem>, val fromCache: Boolean)
