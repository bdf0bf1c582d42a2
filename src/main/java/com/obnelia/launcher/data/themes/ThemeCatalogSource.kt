/*
 * Supplies a registry URL and suspends to fetch JSON text from any URL.
 */
package com.obnelia.launcher.data.themes

interface ThemeCatalogSource {
    val registryUrl: String
    suspend fun fetchJson(url: String): String
}
