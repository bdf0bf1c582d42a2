/*
 * Decides whether a collection's tiles share one aspect ratio and shows that as a quick-options
 * header badge. coverShapeBadge picks Mixed or Ratio from each tile's effectiveTileAspect. The
 * composable then turns a Ratio into a named label such as 3:4, or a two-decimal fallback, adding
 * overlay wording when fromOverlay is set.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.obnelia.launcher.R
import com.obnelia.launcher.ui.home.quickoptions.QuickOptionsAspectBadge
import java.util.Locale
import kotlin.math.abs

sealed interface CoverShapeBadge {
    data object Mixed : CoverShapeBadge
    data class Ratio(val aspect: Float, val fromOverlay: Boolean = false) : CoverShapeBadge
}

/**
 * System collections and empty lists are always Mixed. Each tile is compared with the first, so
 * 0.667 and 0.675, which differ by 0.008, give a Ratio, while 0.667 and 0.75 give Mixed.
 */
fun coverShapeBadge(games: List<GameTile>, isSystemCollection: Boolean): CoverShapeBadge {
    if (isSystemCollection) return CoverShapeBadge.Mixed
    val first = games.firstOrNull() ?: return CoverShapeBadge.Mixed
    val primaryAspect = first.effectiveTileAspect()
    games.forEach { game ->
        if (abs(game.effectiveTileAspect() - primaryAspect) >= ASPECT_TOLERANCE) {
            return CoverShapeBadge.Mixed
        }
    }
    // Every tile must have an overlay enabled with a ratio set; a single exception drops the
    // overlay wording.
    val allOverlay = games.all { game -> game.overlayEnabled && game.overlayAspectRatio != null }
    return CoverShapeBadge.Ratio(primaryAspect, allOverlay)
}

/**
 * Returns the first listed ratio within 0.02, so 0.74 maps to 3:4 and 0.72 to null. The listed
 * ratios are far enough apart that at most one can match.
 */
fun coverShapeNamedRatioLabel(aspect: Float): String? =
    NAMED_ASPECTS.firstOrNull { (ratio, _) -> abs(ratio - aspect) < NAMED_ASPECT_TOLERANCE }?.second

/**
 * Locale.US keeps a dot separator whatever the device locale, so 0.7142 becomes "0.71".
 */
fun coverShapeAspectDecimal(aspect: Float): String =
    String.format(Locale.US, "%.${ASPECT_DECIMALS}f", aspect)

@Composable
fun QuickOptionsCoverShapeHeaderBadge(badge: CoverShapeBadge) {
    // Mixed yields a null ratioLabel, which the when blocks below use to choose the mixed strings.
    val ratioBadge = badge as? CoverShapeBadge.Ratio
    // Unnamed aspects fall back to a decimal label
    val ratioLabel = ratioBadge?.let {
        coverShapeNamedRatioLabel(it.aspect)
            ?: stringResource(R.string.quick_options_aspect_badge_decimal_ratio, coverShapeAspectDecimal(it.aspect))
    }
    val label = when {
        ratioLabel == null -> stringResource(R.string.quick_options_aspect_badge_mixed)
        ratioBadge?.fromOverlay == true -> stringResource(R.string.quick_options_aspect_badge_ratio_overlay, ratioLabel)
        else -> stringResource(R.string.quick_options_aspect_badge_ratio, ratioLabel)
    }
    val description = when {
        ratioLabel == null -> stringResource(R.string.quick_options_aspect_badge_mixed_desc)
        ratioBadge?.fromOverlay == true -> stringResource(R.string.quick_options_aspect_badge_ratio_overlay_desc, ratioLabel)
        else -> stringResource(R.string.quick_options_aspect_badge_ratio_desc, ratioLabel)
    }
    QuickOptionsAspectBadge(label, description)
}

private const val ASPECT_TOLERANCE = 0.01f
private const val NAMED_ASPECT_TOLERANCE = 0.02f
private const val ASPECT_DECIMALS = 2

private val NAMED_ASPECTS: List<Pair<Float, String>> = listOf(
    (2f / 3f) to "2:3",
    (3f / 4f) to "3:4",
    (1f) to "1:1",
    (4f / 3f) to "4:3",
    (3f / 2f) to "3:2",
    (16f / 9f) to "16:9",
)
