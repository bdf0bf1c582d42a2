/*
 * Turns platform settings values into display text: an aspect ratio becomes a fixed label or a
 * two-decimal number, and collection ids and counts become localized strings read from Android
 * resources. Only the ratio formatter is plain Kotlin; the other functions are composables, so
 * they can only be called during composition.
 */
package com.obnelia.launcher.ui.home.settings.sections.platforms

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import com.obnelia.launcher.R
import kotlin.math.abs

object PlatformDisplayUtils {

    /**
     * Null yields "2:3". Otherwise the first entry within 0.01 of the ratio wins: 0.67 is 0.0033
     * from 0.6666667 and gives "2:3", while 1.5 matches no entry and falls through to "1.50",
     * whose decimal separator follows the default locale.
     */
    fun formatAspectRatio(ratio: Float?): String {
        if (ratio == null) return "2:3"
        val tolerance = 0.01f
        return when {
            abs(ratio - 0.6666667f) < tolerance -> "2:3"
            abs(ratio - 1.3333334f) < tolerance -> "4:3"
            abs(ratio - 1.0f) < tolerance -> "1:1"
            abs(ratio - 0.75f) < tolerance -> "3:4"
            abs(ratio - 1.1428572f) < tolerance -> "8:7"
            abs(ratio - 0.6f) < tolerance -> "3:5"
            abs(ratio - 1.7777778f) < tolerance -> "16:9"
            else -> String.format("%.2f", ratio)
        }
    }

    @Composable
    fun getSystemCollectionDescription(platformId: String): String {
        // Ids outside these four give an empty string.
        return when (platformId) {
            "recent_collection" -> stringResource(R.string.platform_recently_played_collection_desc, 20)
            "favorites_collection" -> stringResource(R.string.platform_favorites_collection_desc)
            "collections_platform" -> stringResource(R.string.collections_platform_desc)
            "all_collection" -> stringResource(R.string.platform_all_collection_desc)
            else -> ""
        }
    }

    @Composable
    fun getGameCountText(platformId: String, count: Int): String {
        // Zero gets its own message instead of a plural form. Otherwise count is passed twice,
        // once to pick the plural form and once as the format argument.
        return if (platformId == "collections_platform") {
            if (count == 0) stringResource(R.string.collections_no_collections)
            else pluralStringResource(R.plurals.collections_count, count, count)
        } else {
            if (count == 0) stringResource(R.string.platform_no_games)
            else pluralStringResource(R.plurals.platform_games_count, count, count)
        }
    }

    @Composable
    fun getRomCountText(count: Int): String {
        return if (count == 0) stringResource(R.string.platform_no_roms)
        else stringResource(R.string.platform_roms_count, count)
    }

    @Composable
    fun getFolderCountText(count: Int): String {
        return if (count == 0) stringResource(R.string.platform_no_folders)
        else stringResource(R.string.platform_folders_count, count)
    }
}
