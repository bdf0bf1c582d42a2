/*
 * Draws a full-width settings tile with rounded corners in the theme's surface-variant color and
 * puts BackgroundSettingsTileContent inside it. The click handling and sound manager stay on the
 * surface, while the padding and background options pass through to the content.
 */
package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.modifiers.settingsTileInteractiveClick

@Composable
internal fun BackgroundSettingsTileSurface(
    triggerModifier: Modifier,
    interactive: Boolean,
    onClick: () -> Unit,
    controlTileCornerRadius: Dp,
    soundManager: SoundManager,
    rowPaddingHorizontal: Dp,
    rowPaddingVertical: Dp,
    platformBackgroundOptions: PlatformBackgroundOptions
) {
    val tileShape =
        RoundedCornerShape(controlTileCornerRadius)

    // Modifiers chain in order: full width first, then the caller's triggerModifier, then the
    // click modifier. When the tile isn't interactive, the plain Modifier leaves the chain
    // unchanged.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .then(triggerModifier)
            .then(
                // The click handler is only attached while the tile is interactive
                if (interactive)
                    Modifier.settingsTileInteractiveClick(soundManager) { onClick() }
                else
                    Modifier
            ),
        shape = tileShape,
        color = MaterialTheme.colorScheme.surfaceVariant
    ) {
        // The content gets only the row padding and options, so it never handles clicks itself.
        BackgroundSettingsTileContent(
            rowPaddingHorizontal = rowPaddingHorizontal,
            rowPaddingVertical = rowPaddingVertical,
            platformBackgroundOptions = platformBackgroundOptions
        )
    }
}
