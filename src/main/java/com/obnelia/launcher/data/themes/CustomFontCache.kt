package com.obnelia.launcher.data.themes

/** Caches the custom font at [uri]; returns true on success. */
interface CustomFontCache {
    /**
     * Returns false on failure; callers should not assume the font is available.
     */
    suspend fun cache(uri: String): Boolean
}
