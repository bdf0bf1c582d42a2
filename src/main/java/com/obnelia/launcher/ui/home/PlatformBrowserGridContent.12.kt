package com.obnelia.launcher.ui.home

import android.graphics.Color as AndroidColor
import android.view.KeyEvent
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.IntSize
import com.obnelia.launcher.data.models.PlatformWithDetails
import kotlin.math.roundToInt

internal const val MaxFrameSnapshotCaptureLongEdgePx: Float = 1024f

// Scales the card size up so its short edge reaches 512px, unless that would push the
// long edge past the maximum; the size is never scaled down.
internal fun frameSnapshotCaptureSize(cardSize: IntSize): IntSize {
    // Zero or negative sizes come back unchanged, which also keeps the division by the short edge
    // away from zero.
    if (cardSize.width <= 0 || cardSize.height <= 0) return cardSize
    val shortEdge = minOf(cardSize.width, cardSize.height).toFloat()
    val longEdge = maxOf(cardSize.width, cardSize.height).toFloat()
    val upscale = (512f / shortEdge).coerceAtLeast(1f)
    val capped = if (longEdge * upscale > MaxFrameSnapshotCaptureLongEdgePx) {
        (MaxFrameSnapshotCaptureLongEdgePx / longEdge).coerceAtLeast(1f)
    } else {
        upscale
    }
    // For example, 200x300 upscales by 2.56 to 512x768 because 768 stays within the cap.
    return IntSize(
        width = (cardSize.width * capped).roundToInt(),
        height = (cardSize.height * capped).roundToInt(),
    )
}

@Composable
private fun platformFallbackColor(details: PlatformWithDetails): Color {
    val colorSeed = details.platform.colorHex
    val parsedColor = try {
        // parseColor throws IllegalArgumentException for an unparsable value, so the theme's
        // surfaceVariant is used instead.
        Color(AndroidColor.parseColor(colorSeed))
    } catch (_: IllegalArgumentException) {
        MaterialTheme.colorScheme.surfaceVariant
    }
    return parsedColor
}

internal fun handlePlatformBrowserGridNavigation(
    keyCode: Int,
    currentIndex: Int,
    totalItems: Int,
    columns: Int,
    orientation: PlatformGridOrientation = PlatformGridOrientation.Vertical,
): Int? =
    when {
        // A null result means focus does not move, so an empty grid ignores every key.
        totalItems == 0 -> null
        orientation == PlatformGridOrientation.Horizontal ->
            handleHorizontalPlatformBrowserGridNavigation(keyCode, currentIndex, totalItems, columns)
        else -> handleVerticalPlatformBrowserGridNavigation(keyCode, currentIndex, totalItems, columns)
    }

private fun handleVerticalPlatformBrowserGridNavigation(
    keyCode: Int,
    currentIndex: Int,
    totalItems: Int,
    columns: Int,
): Int? =
    when (keyCode) {
        KeyEvent.KEYCODE_DPAD_UP -> {
            val targetIndex = currentIndex - columns
            if (targetIndex >= 0) {
                targetIndex
            } else {
                null
            }
        }
        KeyEvent.KEYCODE_DPAD_DOWN -> {
            val targetIndex = currentIndex + columns
            when {
                targetIndex < totalItems -> targetIndex
                // With no full row below, down jumps to the last item. With 10 items and 4
                // columns, index 6 targets 10, so it lands on 9.
                currentIndex < totalItems - 1 -> totalItems - 1
                else -> null
            }
        }
        KeyEvent.KEYCODE_DPAD_LEFT -> {
            if (currentIndex > 0) {
                currentIndex - 1
            } else {
                null
            }
        }
        KeyEvent.KEYCODE_DPAD_RIGHT -> {
            if (currentIndex < totalItems - 1) {
                currentIndex + 1
            } else {
                null
            }
        }
        else -> null
    }

private fun handleHorizontalPlatformBrowserGridNavigation(
    keyCode: Int,
    currentIndex: Int,
    totalItems: Int,
    columns: Int,
): Int? {
    // In horizontal layout, columns is the row count. Clamping it to at least 1 keeps left and
    // right from returning the same index.
    val rows = columns.coerceAtLeast(1)
    return when (keyCode) {
        KeyEvent.KEYCODE_DPAD_UP -> {
            if (currentIndex > 0) {
                currentIndex - 1
            } else {
                null
            }
        }
        KeyEvent.KEYCODE_DPAD_DOWN -> {
            if (currentIndex < totalItems - 1) {
                currentIndex + 1
            } else {
                null
            }
        }
        KeyEvent.KEYCODE_DPAD_LEFT -> {
            val targetIndex = currentIndex - rows
            if (targetIndex >= 0) {
                targetIndex
            } else {
                null
            }
        }
        KeyEvent.KEYCODE_DPAD_RIGHT -> {
            val targetIndex = currentIndex + rows
            when {
                targetIndex < totalItems -> targetIndex
                // Right mirrors vertical down: a short last column sends focus to the last item.
                currentIndex < totalItems - 1 -> totalItems - 1
                else -> null
            }
        }
        else -> null
    }
}

fun platformGridTitleMaxLinesForSize(cardWidthDp: Float, cardHeightDp: Float): Int =
    if (cardHeightDp >= cardWidthDp * 1.1f) 2 else 1

fun reorderJiggleRotationDeg(columns: Int): Float =
    when {
        columns <= 2 -> 0.7f
        columns <= 4 -> 1.1f
        else -> 1.5f
    }

fun reorderJiggleTranslateDp(columns: Int): Float =
    when {
        columns <= 2 -> 0.9f
        columns <= 4 -> 1.4f
        else -> 1.9f
    }

fun resolvePlatformGridBackgroundUri(
    showBackground: Boolean,
    useGlobalBackgroundForAll: Boolean,
    globalPlatformBackgroundUri: String?,
    platformBackgroundUri: String?,
): String? {
    if (!showBackground) return null
    // The global background overrides a platform's own only when it is non-null.
    if (useGlobalBackgroundForAll && globalPlatformBackgroundUri != null) return globalPlatformBackgroundUri
    return platformBackgroundUri ?: globalPlatformBackgroundUri
}

fun shouldAnimateAllPlatformGridBackgrounds(
    enabled: Boolean,
    columns: Int,
    isRapidScrolling: Boolean,
    suspendAnimations: Boolean,
): Boolean = enabled && !isRapidScrolling && !suspendAnimations && columns <= 6

fun shouldAnimatePlatformGridMedia(
    columns: Int,
    isActive: Boolean,
    animateAllVisibleItems: Boolean,
    reorderActive: Boolean,
): Boolean {
    // Reordering stops media animation even when all visible items would otherwise animate.
    if (reorderActive) return false
    if (animateAllVisibleItems) return true
    return isActive && columns <= 6
}

fun shouldShowPlatformGridFallbackIcons(columns: Int): Boolean = columns < 7

fun shouldUsePlatformGridContinuousEffects(columns: Int): Boolean = columns <= 4
