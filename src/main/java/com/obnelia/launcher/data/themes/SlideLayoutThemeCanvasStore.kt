package com.obnelia.launcher.data.themes

import android.content.Context
import com.obnelia.launcher.ui.home.slidelayout.SlideLayoutJson
import com.obnelia.launcher.ui.home.slidelayout.SlideLayoutParseResult
import com.obnelia.launcher.ui.home.slidelayout.SlideLayoutStore
import com.obnelia.launcher.ui.home.slidelayout.SlideSurface
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Routes a theme's responsive-canvas JSON into / out of
 * [SlideLayoutStore]'s override slot. JSON round-trips through
 * [SlideLayoutJson]; JSON that does not parse to a
 * [SlideLayoutParseResult.Success] is not written.
 */
@Singleton
class SlideLayoutThemeCanvasStore @Inject constructor(
    @ApplicationContext private val context: Context,
) : ThemeCanvasStore {
    /**
     * The stored override is serialized again, so the text can differ from the JSON that was
     * written.
     */
    override suspend fun currentJson(surface: SlideSurface): String? =
        SlideLayoutStore.loadOverride(context, surface)?.let(SlideLayoutJson::toJson)

    override suspend fun write(
        surface: SlideSurface,
        json: String?,
    ): Boolean {
        // Null clears the override without parsing, and the save result is returned unchanged.
        if (json == null) {
            return SlideLayoutStore.saveOverride(context, surface, null)
        }
        // JSON that does not parse returns false and leaves the existing override as it was.
        // Issues inside a Success are not checked here.
        val doc = (SlideLayoutJson.fromJson(json) as? SlideLayoutParseResult.Success) ?: return false
        return SlideLayoutStore.saveOverride(context, surface, doc.document)
    }
}
