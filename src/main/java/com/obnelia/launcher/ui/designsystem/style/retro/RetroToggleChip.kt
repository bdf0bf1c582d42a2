package com.obnelia.launcher.ui.designsystem.style.retro

import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape

import com.obnelia.launcher.ui.overlay.ChipHaze

/**
 * Retro-style toggle chip: transparent surface whose border and content color
 * come from [ChipHaze] for the selected and enabled states.
 */
@Composable
internal fun RetroToggleChipImpl(
    selected: Boolean,
    enabled: Boolean,
    modifier: Modifier,
    shape: Shape,
    content: @Composable () -> Unit,
) {
    // Both ChipHaze calls pass highlighted = true, so this chip always uses the retro chrome
    // colors.
    val primary = MaterialTheme.colorScheme.primary
    val chipBorder = ChipHaze.retroChipBorder(
        highlighted = true,
        selected = selected,
        enabled = enabled,
        borderColor = primary,
    )
    val chromeContent = ChipHaze.retroChipContentColor(
        highlighted = true,
        selected = selected,
        enabled = enabled,
        highlightColor = MaterialTheme.colorScheme.onPrimaryContainer,
        contentColor = MaterialTheme.colorScheme.onSurfaceVariant,
    )
    // The fill stays transparent, so only the border and content color show the selected and
    // enabled states.
    Surface(
        modifier = modifier,
        shape = shape,
        color = Color.Transparent,
        contentColor = chromeContent,
        border = chipBorder,
    ) {
        // Provides the same color again so content reading LocalContentColor gets chromeContent.
        CompositionLocalProvider(LocalContentColor provides chromeContent) {
            content()
        }
    }
}
