/*
 * Draws one settings surface in the retro style. It picks a base fill, a border, extra layers and
 * a content color from the surface role and the selected and active flags, then runs the caller's
 * content inside a clipped Box. The main composable works out the border and content color, gets
 * the base fill from retroBackgroundModifier, and stacks child layers in a fixed order: substrate
 * overlay, then selection decorations, then content. A selected NavItem is the special case: it
 * gets no base fill and uses a haze layer instead, or a flat substrate color when no haze state is
 * provided.
 */
package com.obnelia.launcher.ui.designsystem.style.retro

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape

import com.obnelia.launcher.ui.designsystem.style.SettingsSurfaceRole
import com.obnelia.launcher.ui.home.background.LocalHazeState
import com.obnelia.launcher.ui.overlay.ChipHaze
import com.obnelia.launcher.ui.overlay.ChipRole

import dev.chrisbanes.haze.hazeEffect

@Composable
internal fun RetroSettingsSurfaceImpl(
    role: SettingsSurfaceRole,
    selected: Boolean,
    active: Boolean,
    modifier: Modifier,
    shape: Shape,
    background: Color?,
    contentColor: Color?,
    content: @Composable BoxScope.() -> Unit,
) {
    val accent = MaterialTheme.colorScheme.primary
    val selectedNavItem = selected && role == SettingsSurfaceRole.NavItem
    // A content color from the caller wins. Otherwise it is derived with highlighted always true
    // and enabled taken from active, and selected counts only for a NavItem.
    val resolvedContentColor = contentColor ?: ChipHaze.retroChipContentColor(
        selected = selectedNavItem,
        highlighted = true,
        enabled = active,
        highlightColor = MaterialTheme.colorScheme.onPrimaryContainer,
        contentColor = MaterialTheme.colorScheme.onSurfaceVariant,
    )
    val localHazeState = LocalHazeState.current
    // The substrate overlay accepts only a CornerBasedShape. Any other Shape makes this null,
    // which turns the overlay off.
    val surfaceShape = shape as? CornerBasedShape
    // Sections and banners without a custom background get the retro substrate overlay.
    val usesRetroOverlaySubstrate =
        (role == SettingsSurfaceRole.Section || role == SettingsSurfaceRole.Banner) &&
            background == null &&
            surfaceShape != null
    // This when is an expression with no else branch, so every SettingsSurfaceRole must be listed
    // here. A new role will not compile until it gets a branch.
    val roleBorder: BorderStroke? = when (role) {
        SettingsSurfaceRole.Panel,
        SettingsSurfaceRole.ContentPane,
        SettingsSurfaceRole.ScrollbarTrack -> null
        SettingsSurfaceRole.ScrollbarThumb,
        SettingsSurfaceRole.TabBar -> ChipHaze.retroBorder()
        SettingsSurfaceRole.Section,
        SettingsSurfaceRole.NavItem,
        SettingsSurfaceRole.Field,
        SettingsSurfaceRole.Banner -> ChipHaze.retroChipBorder(
            selected = selected,
            highlighted = true,
            enabled = active,
            borderColor = accent,
        )
    }

    // Clip comes first so fills and child layers stay inside the shape. The background is applied
    // before the border so the border draws over the fill.
    Box(
        modifier = modifier
            .clip(shape)
            .then(
                retroBackgroundModifier(
                    role = role,
                    shape = shape,
                    background = background,
                    selectedNavItem = selectedNavItem,
                ),
            )
            .then(
                roleBorder?.let { border ->
                    Modifier.border(border, shape)
                } ?: Modifier,
            ),
    ) {
        // The repeated null check lets surfaceShape be passed on as a non-null CornerBasedShape.
        if (usesRetroOverlaySubstrate && surfaceShape != null) {
            Box(
                with(ChipHaze) {
                    Modifier.matchParentSize().retroOverlaySubstrate(
                        shape = surfaceShape,
                    )
                },
            )
        }
        // Children draw in order, so overlay and decorations sit below the content added last.
        if (selectedNavItem) {
            val recipe = retroChipRecipeFor(ChipRole.Emphasized)
            val baseModifier = Modifier.matchParentSize()
            Box(
                with(ChipHaze) {
                    (
                        if (localHazeState != null) {
                            // The haze uses the Emphasized chip recipe's style. Without a haze
                            // state, the next branch falls back to the solid substrate color.
                            baseModifier.hazeEffect(localHazeState, recipe.hazeStyle)
                        } else {
                            baseModifier.background(ChipHaze.RetroSubstrateColor)
                        }
                    ).retroActiveDecorations(
                        color = accent,
                    )
                },
            )
        } else if (
            selected &&
            role != SettingsSurfaceRole.Panel &&
            role != SettingsSurfaceRole.ContentPane
        ) {
            // Other selected roles, except Panel and ContentPane, keep their normal fill and only
            // gain the accent decorations, with no haze.
            Box(
                with(ChipHaze) {
                    Modifier.matchParentSize().retroActiveDecorations(
                        color = accent,
                    )
                },
            )
        }
        // The content reads this color through LocalContentColor.
        CompositionLocalProvider(LocalContentColor provides resolvedContentColor) {
            content()
        }
    }
}

@Composable
private fun retroBackgroundModifier(
    role: SettingsSurfaceRole,
    shape: Shape,
    background: Color?,
    selectedNavItem: Boolean,
): Modifier {
    // A selected NavItem gets no fill here because the haze or substrate layer in the Box supplies
    // it.
    if (selectedNavItem) return Modifier
    val substrate = ChipHaze.RetroSubstrateColor
    // An explicit background beats every role default. Substrate alpha rises from Panel at 0.32 to
    // TabBar at 0.92. Section and Banner fall through to else and get no fill here; without a
    // custom background and with a corner-based shape, they get the substrate overlay instead.
    return when {
        background != null -> Modifier.background(background, shape)
        role == SettingsSurfaceRole.Panel -> Modifier.background(substrate.copy(alpha = 0.32f), shape)
        role == SettingsSurfaceRole.ContentPane -> Modifier.background(substrate.copy(alpha = 0.50f), shape)
        role == SettingsSurfaceRole.ScrollbarTrack -> Modifier.background(substrate.copy(alpha = 0.42f), shape)
        role == SettingsSurfaceRole.ScrollbarThumb -> Modifier.background(substrate.copy(alpha = 0.72f), shape)
        role == SettingsSurfaceRole.TabBar -> Modifier.background(substrate.copy(alpha = 0.92f), shape)
        role == SettingsSurfaceRole.NavItem || role == SettingsSurfaceRole.Field -> {
            Modifier.background(substrate.copy(alpha = 0.36f), shape)
        }
        else -> Modifier
    }
}
