/*
 * Application-wide singleton that caches a custom font by URI through cacheCustomFont.
 */
package com.obnelia.launcher.data.themes

import android.content.Context
import com.obnelia.launcher.ui.theme.cacheCustomFont
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class AppCustomFontCache @Inject constructor(
    @ApplicationContext private val context: Context,
) : CustomFontCache {
    /**
     * Runs cacheCustomFont on the IO dispatcher so callers can suspend without blocking; its
     * Boolean result is returned unchanged.
     */
    override suspend fun cache(uri: String): Boolean = withContext(Dispatchers.IO) {
        cacheCustomFont(uri, context)
    }
}
