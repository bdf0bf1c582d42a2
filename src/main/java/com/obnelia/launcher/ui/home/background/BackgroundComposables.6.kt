package com.obnelia.launcher.ui.home.background

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import kotlin.math.min
import kotlin.math.sin

/**
 * Vagues : 3 sinusoïdes superposées animées par [timeState], alpha réduit.
 */
@Composable
fun WavesBackground(
    timeState: State<Float>,
    modifier: Modifier = Modifier
) {
    val color1 = MaterialTheme.colorScheme.primary.copy(alpha = 0.10f)
    val color2 = MaterialTheme.colorScheme.secondary.copy(alpha = 0.10f)
    val path   = remember { androidx.compose.ui.graphics.Path() }
    val density = LocalDensity.current

    Canvas(modifier = modifier.fillMaxSize()) {
        // The state is read inside the draw lambda, so each tick only redraws the canvas.
        val time   = timeState.value
        val w      = size.width
        val h      = size.height
        val base   = h * 0.6f  // ligne médiane, 60% de la hauteur
        // Amplitude proportionnelle à une référence de 1080 px.
        val scale  = min(w, h) / 1080f
        val amp    = 30.dp.toPx() * scale
        val freq1  = 0.004f
        val freq2  = 0.006f

        drawWave(path, color1, w, h, base + sin(time * 0.3f) * 30.dp.toPx() * scale, amp, freq1, time * 0.15f)
        drawWave(path, color2, w, h, base + 20.dp.toPx() * scale + sin((time * 0.4f) + Math.PI.toFloat()) * 25.dp.toPx() * scale, amp * 0.7f, freq2, -(time * 0.12f) + Math.PI.toFloat())
        drawWave(path, color1.copy(alpha = 0.05f), w, h, base - 10.dp.toPx() * scale + sin((time * 0.25f) + Math.PI.toFloat() * 0.5f) * 20.dp.toPx() * scale, amp * 1.0f, 0.003f, time * 0.08f)
    }
}

private fun DrawScope.drawWave(
    path: Path,
    color: Color,
    width: Float,
    height: Float,
    yCenter: Float,
    amp: Float,
    freq: Float,
    phase: Float
) {
    // The one remembered path is shared by all three waves, so it must be cleared before each one
    // is built.
    path.reset()
    val step = 20f
    path.moveTo(0f, yCenter + amp * sin(phase))
    waveSampleXs(width, step).forEach { x ->
        val y = yCenter + amp * sin(x * freq + phase)
        path.lineTo(x, y)
    }
    // Closes the shape down to the bottom corners, so the fill covers the area under the curve.
    path.lineTo(width, height)
    path.lineTo(0f, height)
    path.close()
    drawPath(path, color)
}

/**
 * Sampling x-positions pour la courbe sinusoïdale. Espacement constant [step],
 * dernier point clampé à [width].
 */
internal fun waveSampleXs(width: Float, step: Float): FloatArray {
    require(step > 0f) { "step must be > 0, was $step" }
    if (width <= 0f) return floatArrayOf(0f)
    // Floor of width/step. For width 110 and step 20, gap is 5, giving points 0 to 100 plus a
    // final 110, seven in all. For width 100, gap*step equals width, so only six points are
    // needed.
    val gap = (width / step).toInt()
    val withoutTail = gap + 1
    val exactCover = (gap * step) >= width
    val totalSize = if (exactCover) withoutTail else withoutTail + 1
    val xs = FloatArray(totalSize)
    for (i in 0 until withoutTail) xs[i] = i * step
    // When the width is covered exactly, this rewrites the last grid point with the same value.
    // Otherwise it fills the extra tail slot.
    xs[totalSize - 1] = width
    return xs
}

/**
 * Particules : réutilise [FloatingCoversBackground] avec la liste fournie,
 * vide par défaut.
 */
@Composable
fun ParticlesBackground(
    visible: Boolean,
    modifier: Modifier = Modifier,
    list: List<FloatingCoverSource> = emptyList()
) {
    FloatingCoversBackground(list, visible, true, modifier)
}
