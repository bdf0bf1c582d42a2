package com.obnelia.launcher.data.themes

/** Stores the last catalog JSON. */
interface ThemeCatalogCacheStore {
    /**
     * Returns the JSON from the last write, or null when there is none.
     */
    suspend fun read(): String?

    suspend fun write(json: String)
}
