/*
 * Picks the colors for RetroAchievements cards, candidate rows, chips, badges and scrims from the
 * current Material color scheme. Most helpers branch on surface luminance. Above 0.5 counts as a
 * light theme, and below 0.005 counts as a near-black OLED surface, which only changes the card
 * fill. raCardSurfaceColors caches each card palette with remember, keyed on the scheme colors,
 * and hands the work to a non-composable builder. pointTierColor reads no theme and maps points
 * and achievement type straight to a chip background.
 */
package com.obnelia.launcher.ui.home.retroachievements

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance

/**
 * Many helpers below call this instead of testing luminance themselves, so the candidate rows,
 * chips, progress track, accent gold and scrim all switch between light and dark at the same
 * threshold.
 */
@Composable
private fun raUseLightSurfaces(): Boolean =
    MaterialTheme.colorScheme.surface.luminance() > RA_LIGHT_SURFACE_LUMINANCE_THRESHOLD

/**
 * earnedOverlay is null for locked cards, so callers must skip drawing that layer when it is
 * absent.
 */
@Immutable
data class RaCardSurfaceColors(
    val container: Color,
    val earnedOverlay: Brush?,
    val border: Color,
    val title: Color,
    val description: Color,
    val points: Color,
    val edgeHighlight: Color,
)

@Immutable
data class RaCandidateRowContentColors(
    val title: Color,
    val metadata: Color,
)

/**
 * The OLED bound is far below the light threshold. A dark surface with luminance 0.02 still gets
 * surfaceContainerHighest, and only a near-black one such as 0.003 gets the fixed fill.
 */
@Composable
fun raCardContainerColor(): Color {
    val scheme = MaterialTheme.colorScheme
    // Near-black (OLED) surfaces use a fixed card fill instead of `surfaceContainerHighest`.
    return when {
        scheme.surface.luminance() < RA_OLED_SURFACE_LUMINANCE_MAX -> RaCardContainerOled
        else -> scheme.surfaceContainerHighest
    }
}

/** Scale applied to the focused achievement tile. */
const val FOCUSED_TILE_SCALE = 1.03f
/**
 * Half of the extra scale goes to each side: (1.03 - 1) / 2 = 0.015, so each edge grows by 1.5% of
 * the tile size.
 */
const val FOCUSED_TILE_PER_SIDE_EXPANSION = (FOCUSED_TILE_SCALE - 1f) / 2f

val GoldBadgeColor = Color(0xFFFFC107)
val GoldBadgeOnColor = Color(0xFF3D2E00)
val RaUnlockedBorderColor = Color(0xFFB8860B)
val RaUnlockedGlowColor = Color(0xFFFFAA00)

val RaUnlockedCardStart = Color(0xFF2D2518)

/** Locked card keyline. */
val RaLockedBorderColor = Color(0xFF333338)

/**
 * Compared against Color.luminance(), which ranges from 0 for black to 1 for white.
 */
private const val RA_LIGHT_SURFACE_LUMINANCE_THRESHOLD = 0.5f
private const val RA_OLED_SURFACE_LUMINANCE_MAX = 0.005f
private const val RA_EARNED_OVERLAY_START_ALPHA = 0.36f
private const val RA_EARNED_OVERLAY_MID_STOP = 0.55f
private const val RA_EARNED_OVERLAY_MID_ALPHA = 0.18f

private const val RA_DARK_EARNED_SECONDARY_ALPHA = 0.92f
private const val RA_DARK_LOCKED_PRIMARY_ALPHA = 0.92f
private const val RA_DARK_LOCKED_SECONDARY_ALPHA = 0.82f
private const val RA_DARK_EDGE_HIGHLIGHT_ALPHA = 0.06f
private const val RA_LIGHT_LOCKED_PRIMARY_ALPHA = 0.86f
private const val RA_LIGHT_LOCKED_SECONDARY_ALPHA = 0.74f
private const val RA_LIGHT_LOCKED_META_ALPHA = 0.78f
private const val RA_LIGHT_EDGE_HIGHLIGHT_LOCKED_ALPHA = 0.38f
private const val RA_CHIP_INNER_FILL_LIGHT_MAX_ALPHA = 0.72f
private const val RA_CANDIDATE_ROW_LIGHT_FALLBACK_ALPHA = 0.68f
private const val RA_LINKED_BORDER_ALPHA = 0.5f
private const val RA_OVERLAY_SCRIM_ALPHA_LIGHT = 0.28f
private const val RA_OVERLAY_SCRIM_ALPHA_DARK = 0.5f

/**
 * Point tier chip palette — rare for 50+ points or missable, otherwise gold / silver / bronze by points.
 */
val RaPointsBronzeBg = Color(0xFF8B7355)
val RaPointsBronzeFg = Color(0xFFFFF4E8)
val RaPointsSilverBg = Color(0xFF9098A0)
val RaPointsSilverFg = Color(0xFF14171A)
val RaPointsGoldBg = Color(0xFFB8960B)
val RaPointsGoldFg = Color(0xFF241A00)
val RaPointsRareBg = Color(0xFF7B5BC7)
val RaPointsRareFg = Color(0xFFF6F1FF)

val RaChipInnerFill = Color(0xFF131318)

/** Accent gold used on dark surfaces. */
val RaAccentGold = Color(0xFFFFE6A8)

val RaProgressTrack = Color(0xFF24232A)

private val RaSelectedCandidateLight = Color(0xFFFFE49A)
private val RaLinkedCandidateLight = Color(0xFFF1EAD6)
private val RaCandidateRowDarkBg = Color(0xFF181818)
val RaCurrentBadgeContentLight = Color(0xFF5F4300)


private val RaAccentGoldOnLight = Color(0xFFB8860B)

/** RA card fill for OLED (near-black) surfaces. */
private val RaCardContainerOled = Color(0xFF0E0E12)

@Composable
fun raCardSurfaceColors(earned: Boolean): RaCardSurfaceColors {
    val scheme = MaterialTheme.colorScheme
    val cardContainer = raCardContainerColor()
    // The keys are the scheme colors the builder reads, plus cardContainer, which carries the OLED
    // switch. If the builder starts reading another scheme color, add it here too, or the cached
    // palette will go stale after a theme change.
    return remember(
        earned,
        cardContainer,
        scheme.surface,
        scheme.surfaceVariant,
        scheme.onSurface,
        scheme.onSurfaceVariant,
        scheme.primary,
        scheme.outlineVariant,
    ) {
        buildRaCardSurfaceColors(earned, scheme, cardContainer)
    }
}

/**
 * Has no Compose reads, so it takes the scheme and the card fill as arguments. Earned cards vary
 * with the theme only in description alpha, while locked cards take a separate light or dark
 * branch.
 */
private fun buildRaCardSurfaceColors(
    earned: Boolean,
    scheme: ColorScheme,
    cardContainer: Color,
): RaCardSurfaceColors {
    // Repeats the test in raUseLightSurfaces, because that function is composable and cannot be
    // called from here.
    val useLightSurfaces = scheme.surface.luminance() > RA_LIGHT_SURFACE_LUMINANCE_THRESHOLD
    val earnedOverlay =
        if (earned) {
            // Fades primary from 36% alpha at the left edge, to 18% at 55% of the width, to fully
            // transparent at the right edge.
            Brush.horizontalGradient(
                0f to scheme.primary.copy(alpha = RA_EARNED_OVERLAY_START_ALPHA),
                RA_EARNED_OVERLAY_MID_STOP to scheme.primary.copy(alpha = RA_EARNED_OVERLAY_MID_ALPHA),
                1f to Color.Transparent,
            )
        } else {
            null
        }
    // The earned branch returns early and keeps the dark edge highlight alpha of 0.06 even on
    // light surfaces.
    if (earned) {
        return RaCardSurfaceColors(
            container = cardContainer,
            earnedOverlay = earnedOverlay,
            border = scheme.outlineVariant,
            title = scheme.onSurface,
            description = scheme.onSurfaceVariant.copy(
                alpha = if (useLightSurfaces) 1f else RA_DARK_EARNED_SECONDARY_ALPHA,
            ),
            points = scheme.primary,
            edgeHighlight = Color.White.copy(alpha = RA_DARK_EDGE_HIGHLIGHT_ALPHA),
        )
    }
    // On dark surfaces, locked cards use the fixed RaLockedBorderColor keyline, and points stay at
    // full onSurfaceVariant.
    return when {
        useLightSurfaces -> RaCardSurfaceColors(
            container = cardContainer,
            earnedOverlay = null,
            border = scheme.outlineVariant,
            title = scheme.onSurfaceVariant.copy(alpha = RA_LIGHT_LOCKED_PRIMARY_ALPHA),
            description = scheme.onSurfaceVariant.copy(alpha = RA_LIGHT_LOCKED_SECONDARY_ALPHA),
            points = scheme.onSurfaceVariant.copy(alpha = RA_LIGHT_LOCKED_META_ALPHA),
            edgeHighlight = Color.White.copy(alpha = RA_LIGHT_EDGE_HIGHLIGHT_LOCKED_ALPHA),
        )
        else -> RaCardSurfaceColors(
            container = cardContainer,
            earnedOverlay = null,
            border = RaLockedBorderColor,
            title = scheme.onSurfaceVariant.copy(alpha = RA_DARK_LOCKED_PRIMARY_ALPHA),
            description = scheme.onSurfaceVariant.copy(alpha = RA_DARK_LOCKED_SECONDARY_ALPHA),
            points = scheme.onSurfaceVariant,
            edgeHighlight = Color.White.copy(alpha = RA_DARK_EDGE_HIGHLIGHT_ALPHA),
        )
    }
}

@Composable
fun raCandidateRowContentColors(isSelected: Boolean): RaCandidateRowContentColors {
    val scheme = MaterialTheme.colorScheme
    val useLightSurfaces = raUseLightSurfaces()
    // Branch order matters: the light cases are tested first. On light surfaces a selected row
    // gets full-opacity onSurface and onSurfaceVariant, while an unselected row reuses the
    // locked-card alphas of 0.86 and 0.74.
    return when {
        useLightSurfaces && isSelected -> RaCandidateRowContentColors(
            title = scheme.onSurface,
            metadata = scheme.onSurfaceVariant,
        )
        useLightSurfaces -> RaCandidateRowContentColors(
            title = scheme.onSurfaceVariant.copy(alpha = RA_LIGHT_LOCKED_PRIMARY_ALPHA),
            metadata = scheme.onSurfaceVariant.copy(alpha = RA_LIGHT_LOCKED_SECONDARY_ALPHA),
        )
        // Selected on dark reuses the earned-card secondary alpha for metadata. An unselected dark
        // row moves each role down one step, so its title gets 0.92 and its metadata 0.82.
        isSelected -> RaCandidateRowContentColors(
            title = scheme.onSurface,
            metadata = scheme.onSurfaceVariant.copy(alpha = RA_DARK_EARNED_SECONDARY_ALPHA),
        )
        else -> RaCandidateRowContentColors(
            title = scheme.onSurfaceVariant.copy(alpha = RA_DARK_EARNED_SECONDARY_ALPHA),
            metadata = scheme.onSurfaceVariant.copy(alpha = RA_DARK_LOCKED_SECONDARY_ALPHA),
        )
    }
}

@Composable
fun raProgressTrackColor() =
    when {
        raUseLightSurfaces() -> MaterialTheme.colorScheme.outlineVariant
        else -> RaProgressTrack
    }

@Composable
fun raActionChipBorderColor() =
    when {
        raUseLightSurfaces() -> MaterialTheme.colorScheme.outlineVariant
        else -> RaLockedBorderColor
    }

/**
 * On light surfaces the caller's cardAlpha is capped at 0.72: 0.9 becomes 0.72, and 0.5 stays 0.5.
 * On dark surfaces it is applied unchanged to the fixed chip fill.
 */
@Composable
fun raActionChipInnerFillColor(cardAlpha: Float) =
    when {
        raUseLightSurfaces() ->
            MaterialTheme.colorScheme.surfaceVariant
                .copy(alpha = cardAlpha.coerceAtMost(RA_CHIP_INNER_FILL_LIGHT_MAX_ALPHA))
        else -> RaChipInnerFill.copy(alpha = cardAlpha)
    }

@Composable
fun raCandidateRowContainerColor(
    isSelected: Boolean,
    isLinked: Boolean,
): Color {
    val useLightSurfaces = raUseLightSurfaces()
    // On light surfaces, selected takes priority over linked. On dark surfaces isLinked has no
    // effect, and an unselected row always gets RaCandidateRowDarkBg whether or not it is linked.
    return when {
        useLightSurfaces && isSelected -> RaSelectedCandidateLight
        useLightSurfaces && isLinked -> RaLinkedCandidateLight
        useLightSurfaces -> MaterialTheme.colorScheme.surfaceVariant
            .copy(alpha = RA_CANDIDATE_ROW_LIGHT_FALLBACK_ALPHA)
        isSelected -> RaUnlockedCardStart
        else -> RaCandidateRowDarkBg
    }
}

@Composable
fun raCandidateRowBorderColor(
    isEarned: Boolean,
    isLinked: Boolean,
): Color {
    val useLightSurfaces = raUseLightSurfaces()
    // Earned and linked are checked before the theme, so those rows get a gold border in both
    // themes. A linked row gets the same gold at half alpha, and an earned flag wins over linked.
    return when {
        isEarned -> RaUnlockedBorderColor
        isLinked -> RaUnlockedBorderColor.copy(alpha = RA_LINKED_BORDER_ALPHA)
        useLightSurfaces -> MaterialTheme.colorScheme.outlineVariant
        else -> RaLockedBorderColor
    }
}

/**
 * Tests the badge's own luminance, not the surface's. A light badge, such as luminance 0.8, gets
 * dark brown content, and a darker badge gets the gold border color.
 */
@Composable
fun raCandidateCurrentBadgeContentColor(badgeContainer: Color): Color =
    if (badgeContainer.luminance() > RA_LIGHT_SURFACE_LUMINANCE_THRESHOLD) {
        RaCurrentBadgeContentLight
    } else {
        RaUnlockedBorderColor
    }

/** Accent gold — darker gold on light surfaces, pale gold otherwise. */
@Composable
fun raAccentGoldOnSurface(): Color =
    when {
        raUseLightSurfaces() -> RaAccentGoldOnLight
        else -> RaAccentGold
    }

@Composable
fun raOverlayScrimAlpha(): Float =
    when {
        raUseLightSurfaces() -> RA_OVERLAY_SCRIM_ALPHA_LIGHT
        else -> RA_OVERLAY_SCRIM_ALPHA_DARK
    }

/**
 * Tiers are checked from the top down: 50 or more, or any MISSABLE type, gives rare; 25 to 49
 * gives gold; 10 to 24 gives silver; everything lower gives bronze. For example, a missable
 * 5-point achievement is rare, and 9 points with a null type is bronze.
 */
fun pointTierColor(
    points: Int,
    type: RetroAchievementsUiState.AchievementTypeLabel?,
): Color =
    when {
        points >= 50 || type == RetroAchievementsUiState.AchievementTypeLabel.MISSABLE -> RaPointsRareBg
        points >= 25 -> RaPointsGoldBg
        points >= 10 -> RaPointsSilverBg
        else -> RaPointsBronzeBg
    }
