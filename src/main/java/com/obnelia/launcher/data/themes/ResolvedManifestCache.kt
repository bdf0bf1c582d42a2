package com.obnelia.launcher.data.themes

/**
 * Cache of compiled themes, keyed by theme id.
 */
interface ResolvedManifestCache {
    /**
     * Null means a miss; NoOpResolvedManifestCache returns it for every id.
     */
    suspend fun read(themeId: String): PersistedResolvedManifest?
    suspend fun write(themeId: String, record: PersistedResolvedManifest)
    suspend fun delete(themeId: String)
}
