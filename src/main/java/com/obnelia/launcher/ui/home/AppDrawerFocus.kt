package com.obnelia.launcher.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.res.dimensionResource

import com.obnelia.launcher.R

/**
 * Alpha of the [MaterialTheme.colorScheme.primary] fill drawn behind a focused drawer entry,
 * under its [R.dimen.app_drawer_focus_border_width] border.
 */
private const val DRAWER_FOCUS_TINT_ALPHA = 0.12f

/**
 * Primary accents darker than [DRAWER_PRIMARY_MIN_LUMINANCE] are blended toward white by
 * [DRAWER_PRIMARY_LIGHTEN_FRACTION] so they stay legible; lighter accents are returned unchanged.
 */
internal const val DRAWER_PRIMARY_MIN_LUMINANCE = 0.5f
internal const val DRAWER_PRIMARY_LIGHTEN_FRACTION = 0.5f

/**
 * Relative luminance runs 0 to 1 and the test is strict, so an accent at exactly 0.5 is returned
 * unchanged. lerp also blends alpha, so a translucent accent moves halfway toward opaque.
 */
internal fun readableDrawerPrimary(rawPrimary: Color): Color =
    if (rawPrimary.luminance() < DRAWER_PRIMARY_MIN_LUMINANCE) {
        lerp(rawPrimary, Color.White, DRAWER_PRIMARY_LIGHTEN_FRACTION)
    } else {
        rawPrimary
    }

/** Alpha applied to secondary drawer text relative to the primary title. */
internal const val DRAWER_SECONDARY_TEXT_ALPHA = 0.72f

/**
 * Focus treatment for drawer entries: a low-alpha [MaterialTheme.colorScheme.primary] fill plus a
 * primary border sized by `app_drawer_focus_border_width`, both clipped to [shape].
 * Returns the modifier unchanged when [focused] is false.
 */
@Composable
internal fun Modifier.appDrawerFocusOutline(
    focused: Boolean,
    shape: Shape = MaterialTheme.shapes.medium,
): Modifier =
    if (focused) {
        // Background comes before border so the border draws over the tint. Both take the same
        // shape so the fill stays inside the outline.
        this
            .background(MaterialTheme.colorScheme.primary.copy(alpha = DRAWER_FOCUS_TINT_ALPHA), shape)
            .border(dimensionResource(R.dimen.app_drawer_focus_border_width), MaterialTheme.colorScheme.primary, shape)
    } else {
        this
    }
