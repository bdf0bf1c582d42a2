/*
 * Renders focused game title content inside a selected QuietChrome chip. The substrate picks the
 * theme: PinnedDark, the default, forces a dark style, and ThemeFollowing uses the ambient theme.
 * Both branches build the same chip.
 */
package com.obnelia.launcher.ui.home.strategies

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import com.obnelia.launcher.ui.designsystem.style.ChromeSurfaceRole
import com.obnelia.launcher.ui.designsystem.style.LauncherChromeChip
import com.obnelia.launcher.ui.designsystem.style.ProvideDarkStyleSurface

@Composable
fun FocusedGameTitleSurface(
    shape: Shape,
    cacheAsTexture: Boolean,
    modifier: Modifier = Modifier,
    substrate: FocusedTitleSubstrate = defaultFocusedTitleSubstrate(),
    content: @Composable () -> Unit,
) {
    when (substrate) {
        // ProvideDarkStyleSurface makes the chip resolve as dark style whatever the surrounding
        // theme is.
        FocusedTitleSubstrate.PinnedDark -> ProvideDarkStyleSurface {
            FocusedGameTitleChip(shape, cacheAsTexture, modifier, content)
        }
        FocusedTitleSubstrate.ThemeFollowing -> FocusedGameTitleChip(shape, cacheAsTexture, modifier, content)
    }
}

@Composable
private fun FocusedGameTitleChip(
    shape: Shape,
    cacheAsTexture: Boolean,
    modifier: Modifier,
    content: @Composable () -> Unit,
) {
    LauncherChromeChip(
        role = ChromeSurfaceRole.QuietChrome,
        modifier = if (cacheAsTexture) {
            // Offscreen compositing draws the chip and its content into a separate buffer, then
            // composites that buffer as one image.
            modifier.graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
        } else {
            modifier
        },
        shape = shape,
        selected = true,
        content = content,
    )
}
