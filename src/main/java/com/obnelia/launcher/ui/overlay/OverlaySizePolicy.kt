/*
 * Turns an overlay preset into concrete sizing. spec() reads width and height fractions from
 * dimension resources, plus a maximum width for QuickOptions and Standard, and picks a fixed or
 * capped height mode. The helpers take the screen size in dp from the current configuration and
 * multiply it by those fractions, clamping the width when a maximum is set. The result becomes
 * either exact width and height modifiers or fill-fraction modifiers.
 */
package com.obnelia.launcher.ui.overlay

import android.content.res.Resources
import androidx.annotation.DimenRes
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.isSpecified
import com.obnelia.launcher.R
import com.obnelia.launcher.utils.getFloatCompat

/**
 * Resolves an [OverlayWindowSpec] into concrete panel sizes.
 */
object OverlaySizePolicy {

    /**
     * For example, a 400dp screen with fraction 0.9 and a 320dp maximum gives min(360, 320) =
     * 320dp, while an unspecified maximum keeps 360dp.
     */
    internal fun widthFor(screenWidth: Dp, spec: OverlayWindowSpec): Dp {
        val fractionWidth = screenWidth * spec.widthFraction
        return if (spec.maxWidth.isSpecified) fractionWidth.coerceAtMost(spec.maxWidth)
        else fractionWidth
    }

    /**
     * Height is never clamped here; Cap mode applies this value as an upper bound in the modifiers
     * instead.
     */
    internal fun heightFor(screenHeight: Dp, spec: OverlayWindowSpec): Dp =
        screenHeight * spec.heightFraction

    fun sizeFor(screen: DpSize, spec: OverlayWindowSpec): DpSize =
        DpSize(widthFor(screen.width, spec), heightFor(screen.height, spec))

    /**
     * The clamp needs the real screen width, so a maximum yields an exact dp width; without one,
     * the bare fraction lets fillMaxWidth measure against the parent's constraints.
     */
    internal fun fillWidthFor(screenWidth: Dp, spec: OverlayWindowSpec): OverlayFillWidth =
        if (spec.maxWidth.isSpecified) {
            OverlayFillWidth.Exact(widthFor(screenWidth, spec))
        } else {
            OverlayFillWidth.Fraction(spec.widthFraction)
        }

    /**
     * Only Narrow caps its height, so it can shrink to its content; the other presets take the
     * full computed height.
     */
    internal fun heightModeFor(preset: OverlayWindowPreset): OverlayWindowHeight = when (preset) {
        OverlayWindowPreset.QuickOptions,
        OverlayWindowPreset.Standard,
        OverlayWindowPreset.Wide -> OverlayWindowHeight.Fixed
        OverlayWindowPreset.Narrow -> OverlayWindowHeight.Cap
    }

    @Composable
    fun spec(preset: OverlayWindowPreset): OverlayWindowSpec {
        val resources = LocalContext.current.resources
        // Keyed on resources and preset, so the resource lookups rerun only when either of them
        // changes.
        return remember(resources, preset) { spec(preset, resources) }
    }

    fun spec(preset: OverlayWindowPreset, resources: Resources): OverlayWindowSpec = when (preset) {
        OverlayWindowPreset.QuickOptions -> OverlayWindowSpec(
            resources.getFloatCompat(R.dimen.overlay_window_quick_options_width_fraction),
            resources.getFloatCompat(R.dimen.overlay_window_quick_options_height_fraction),
            resources.dp(R.dimen.overlay_window_quick_options_max_width),
            heightMode = heightModeFor(preset)
        )
        OverlayWindowPreset.Standard -> OverlayWindowSpec(
            resources.getFloatCompat(R.dimen.overlay_window_standard_width_fraction),
            resources.getFloatCompat(R.dimen.overlay_window_standard_height_fraction),
            resources.dp(R.dimen.overlay_window_standard_max_width),
            heightMode = heightModeFor(preset)
        )
        // Wide and Narrow pass no maximum width and rely on the spec's default for it.
        OverlayWindowPreset.Wide -> OverlayWindowSpec(
            resources.getFloatCompat(R.dimen.overlay_window_wide_width_fraction),
            resources.getFloatCompat(R.dimen.overlay_window_wide_height_fraction),
            heightMode = heightModeFor(preset)
        )
        OverlayWindowPreset.Narrow -> OverlayWindowSpec(
            resources.getFloatCompat(R.dimen.overlay_window_narrow_width_fraction),
            resources.getFloatCompat(R.dimen.overlay_window_narrow_height_fraction),
            heightMode = heightModeFor(preset)
        )
    }

    /**
     * getDimension returns pixels for the current density, so dividing by density turns 960px at
     * density 3 back into 320dp.
     */
    private fun Resources.dp(@DimenRes resId: Int): Dp {
        val px = getDimension(resId)
        return Dp(px / displayMetrics.density)
    }
}

@Composable
fun overlayScreenSize(): DpSize {
    val configuration = LocalConfiguration.current

    // Keyed on the dp dimensions alone, so configuration changes that keep the screen size reuse
    // the same DpSize.
    return remember(
        configuration.screenWidthDp,
        configuration.screenHeightDp
    ) {
        DpSize(
            width = configuration.screenWidthDp.dp,
            height = configuration.screenHeightDp.dp
        )
    }
}

@Composable
fun rememberOverlayWindowSize(
    spec: OverlayWindowSpec,
    size: DpSize = overlayScreenSize()
): DpSize = remember(spec, size) { OverlaySizePolicy.sizeFor(size, spec) }

fun Modifier.overlayWindow(
    size: DpSize,
    heightMode: OverlayWindowHeight = OverlayWindowHeight.Fixed
): Modifier = width(size.width).then(
    when (heightMode) {
        OverlayWindowHeight.Fixed -> Modifier.height(size.height)
        // Cap lets the panel be shorter than size.height, growing with its content up to that
        // limit.
        OverlayWindowHeight.Cap -> Modifier.heightIn(max = size.height)
    }
)

@Composable
fun Modifier.overlayWindow(
    spec: OverlayWindowSpec,
    size: DpSize = overlayScreenSize()
): Modifier = overlayWindow(rememberOverlayWindowSize(spec, size), spec.heightMode)

@Composable
fun Modifier.overlayPanelWidth(
    fraction: Float,
    maxWidth: Dp = Dp.Unspecified
): Modifier {
    val screenSize = overlayScreenSize()
    // heightFraction is set to 1 only to build a spec, because the width logic reads only the
    // width fields.
    val spec = OverlayWindowSpec(fraction, heightFraction = 1f, maxWidth = maxWidth)
    return this.then(
        when (val fill = OverlaySizePolicy.fillWidthFor(screenSize.width, spec)) {
            is OverlayFillWidth.Exact -> Modifier.width(fill.width)
            is OverlayFillWidth.Fraction -> Modifier.fillMaxWidth(fill.fraction)
        }
    )
}

@Composable
fun Modifier.overlayWindowFill(spec: OverlayWindowSpec): Modifier {
    val screenSize = overlayScreenSize()
    return this.then(
        when (val fill = OverlaySizePolicy.fillWidthFor(screenSize.width, spec)) {
            is OverlayFillWidth.Exact -> Modifier.width(fill.width)
            is OverlayFillWidth.Fraction -> Modifier.fillMaxWidth(fill.fraction)
        }
    ).then(
        when (spec.heightMode) {
            // Fixed fills this fraction of the parent's maximum height, whereas Cap uses a
            // fraction of the screen height.
            OverlayWindowHeight.Fixed -> Modifier.fillMaxHeight(spec.heightFraction)
            OverlayWindowHeight.Cap ->
                Modifier.heightIn(max = OverlaySizePolicy.heightFor(screenSize.height, spec))
        }
    )
}
