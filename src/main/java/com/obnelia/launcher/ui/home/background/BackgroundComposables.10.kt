package com.obnelia.launcher.ui.home.background

import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImage
import coil.compose.SubcomposeAsyncImageContent

private fun DrawScope.drawSymbol(type: SymbolType, color: Color, size: Float, stroke: Stroke, path: Path) {
    when (type) {
        // The stroke is centred on the edge, so half its width extends past the size box.
        SymbolType.Circle -> drawCircle(color, size / 2, Offset(size / 2, size / 2), style = stroke)
        SymbolType.Cross -> {
            drawLine(color, Offset(0f, 0f), Offset(size, size), strokeWidth = stroke.width)
            drawLine(color, Offset(size, 0f), Offset(0f, size), strokeWidth = stroke.width)
        }
        SymbolType.Square -> drawRect(color, size = Size(size, size), style = stroke)
        SymbolType.Triangle -> {
            // The Path is shared between calls, so it must be cleared here or earlier triangles
            // would be drawn again.
            path.reset()
            // 0.866 is about √3/2, the height of an equilateral triangle with side `size`. For
            // size 100 the height is 86.6, and yOffset 6.7 centres it vertically in the square.
            val height = size * 0.866f
            val yOffset = (size - height) / 2
            path.moveTo(size / 2, yOffset)
            path.lineTo(size, yOffset + height)
            path.lineTo(0f, yOffset + height)
            path.close()
            drawPath(path, color, style = stroke)
        }
    }
}

// ---------------- Overlay components ----------------

private fun getPlayStationColor(type: SymbolType): Color {
    return when (type) {
        // Every symbol shares alpha 0.35 and differs only in hue.
        SymbolType.Cross -> Color(124, 178, 232).copy(alpha = 0.35f) // Light blue
        SymbolType.Circle -> Color(255, 102, 102).copy(alpha = 0.35f) // Red
        SymbolType.Square -> Color(255, 105, 248).copy(alpha = 0.35f) // Pink
        SymbolType.Triangle -> Color(64, 226, 160).copy(alpha = 0.35f) // Green
    }
}

@Composable
fun GameLogoOverlay(
    imageModel: String?,
    fallbackTitle: String,
    modifier: Modifier = Modifier,
    logoHeight: Dp = 48.dp,
    style: TextStyle = MaterialTheme.typography.headlineSmall
) {
    if (imageModel != null) {
        SubcomposeAsyncImage(
            model = imageModel,
            contentDescription = fallbackTitle,
            contentScale = ContentScale.Fit,
            modifier = modifier.height(logoHeight)
        ) {
            val state = painter.state
            // Loading and Empty states draw nothing, so the reserved logoHeight stays blank until
            // success or error.
            if (state is AsyncImagePainter.State.Success) {
                SubcomposeAsyncImageContent()
            } else if (state is AsyncImagePainter.State.Error) {
                // Fallback to text if logo fails to load
                Text(fallbackTitle, style = style, color = MaterialTheme.colorScheme.onSurface)
            }
        }
    } else {
        // A null model skips loading entirely, and this text has no height constraint.
        Text(fallbackTitle, style = style, color = MaterialTheme.colorScheme.onSurface, modifier = modifier)
    }
}

fun shouldAllowBaseVideoPlayback(
    animationsVisible: Boolean,
    overlayVisible: Boolean
): Boolean = animationsVisible && !overlayVisible

/**
 * Freeze only once the overlay fully hides the base behind an opaque image. While the transition
 * runs, the base stays visible and keeps animating.
 */
fun shouldFreezeBaseBackgroundAnimatable(
    pauseAnimations: Boolean,
    overlayVisible: Boolean,
    overlayPresentsOpaqueImage: Boolean,
    overlayTransitionSettled: Boolean
): Boolean = pauseAnimations ||
    (overlayVisible && overlayPresentsOpaqueImage && overlayTransitionSettled)
