package com.obnelia.launcher.data.themes

/**
 * No-op cache: every read is a miss, and writes and deletes do nothing.
 */
object NoOpResolvedManifestCache : ResolvedManifestCache {
    /**
     * Always null, so every lookup misses even right after write.
     */
    override suspend fun read(themeId: String): PersistedResolvedManifest? = null
    override suspend fun write(themeId: String, record: PersistedResolvedManifest) {}
    override suspend fun delete(themeId: String) {}
}
