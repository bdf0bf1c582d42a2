package com.obnelia.launcher.ui.home.background

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalDensity
import com.obnelia.launcher.ui.image.AnimatedInvalidateCoalescer
import kotlin.math.min
import kotlin.random.Random

private fun minDistanceSquared(p: Offset, others: List<Offset>): Float {
    // With no other points, MAX_VALUE means any distance compares as larger.
    if (others.isEmpty()) return Float.MAX_VALUE
    var min = (p.x - others[0].x) * (p.x - others[0].x) + (p.y - others[0].y) * (p.y - others[0].y)
    for (i in 1 until others.size) {
        val next = (p.x - others[i].x) * (p.x - others[i].x) + (p.y - others[i].y) * (p.y - others[i].y)
        min = minOf(min, next)
    }
    return min
}

// Helper for normalizing depth
private fun normalizeDepth(depth: Float): Float {
    val minDepth = 0.2f
    val maxDepth = 1.0f
    // Maps 0.2..1.0 onto 0..1, e.g. 0.6 gives 0.5, and anything under 0.2 gives 0.
    return ((depth - minDepth) / (maxDepth - minDepth)).coerceIn(0f, 1f)
}

// Linear interpolation with the progress clamped to 0..1
private fun lerp(start: Float, end: Float, progress: Float): Float {
    return start + (end - start) * progress.coerceIn(0f, 1f)
}

/**
 * Digits of i in the given base, mirrored after the point, give a value in [0, 1); e.g. i=3, base
 * 2 is binary 11, so 0.5 + 0.25 = 0.75, and i=0 gives 0.
 */
private fun halton(i: Int, base: Int): Float {
    var result = 0f
    var f = 1f / base
    var j = i
    while (j > 0) {
        result += f * (j % base)
        j /= base
        f /= base
    }
    return result
}

// Random float in [min, max)
private fun Random.nextFloat(min: Float, max: Float): Float {
    return min + nextFloat() * (max - min)
}

@Composable
fun FloatingSymbolsBackground(
    isVisible: Boolean,
    modifier: Modifier = Modifier,
    playStationColors: Boolean = false
) {
    val onSurfaceColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.15f) // ✅ Captured here
    val density = LocalDensity.current

    val spawner = remember { GridSpawner(6, 6, 0.65f) }

    val trianglePath = remember { Path() } // Reusable path object

    val symbols = remember {
        mutableListOf<FloatingSymbol>()
    }

    var frameState by remember { mutableStateOf(0L) }

    LaunchedEffect(isVisible) {
        // Re-keyed on isVisible, so a hidden period ends the loop and the next start resets
        // lastFrame; time spent hidden is never applied as one large step.
        if (!isVisible) return@LaunchedEffect
        var lastFrame = System.nanoTime()
        while (true) {
            AnimatedInvalidateCoalescer.shared.awaitTick()
            val currentTime = System.nanoTime()
            // Nanoseconds to seconds, e.g. 16,666,667 ns gives about 0.0167 s.
            val deltaTime = (currentTime - lastFrame) / 1_000_000_000f
            updateSymbols(symbols, deltaTime, spawner)
            frameState = currentTime
            lastFrame = currentTime
        }
    }

    LaunchedEffect(Unit) {
        // Fills only an empty list, spread over the whole screen, so existing symbols are kept.
        if (symbols.isEmpty()) {
            repeat(40) {
                val p = spawner.nextPosition(0f..1f)
                symbols.add(createRandomSymbol(p.x, p.y))
            }
        }
    }

    Canvas(modifier = modifier.fillMaxSize()) {
        frameState // Read state so the canvas redraws each frame
        val w = size.width
        val h = size.height
        // Sizes scale with the shorter side against 1080 px, e.g. 540 gives 0.5.
        val scaleMultiplier = min(w, h) / 1080f

        symbols.forEach { symbol ->
            val symbolSizePx = symbol.sizeBase * density.density * scaleMultiplier
            val cX = symbol.x * w
            val cY = symbol.y * h
            val rot = symbol.rotation
            val colorToUse = if (playStationColors) {
                getPlayStationColor(symbol.type)
            } else {
                onSurfaceColor
            }
            val strokeDPWidth = symbolSizePx * 0.1f
            val drawStyle = Stroke(width = strokeDPWidth)
            
            // --- Safe Transform Block ---
            val rotationOrigin = Offset(cX, cY)
            val transform = drawContext
            val originalSize = transform.size
            transform.canvas.save()
            try {
                // 1. Apply Rotation
                transform.transform.rotate(rot, rotationOrigin)

                // 2. Apply Translation (for top-left drawing convention)
                val translateX = cX - symbolSizePx / 2
                val translateY = cY - symbolSizePx / 2
                transform.transform.translate(left = translateX, top = translateY)

                // 3. Draw Symbol at Origin (0,0)
                try {
                    drawSymbol(symbol.type, colorToUse, symbolSizePx, drawStyle, trianglePath)
                } finally {
                    // 4. Reset Translation *after* drawing
                    transform.transform.translate(left = -translateX, top = -translateY)
                }
            } finally {
                transform.canvas.restore() // Restore rotation and other potential transformations
                // canvas.restore() undoes the rotation, but the draw context size is put back
                // separately.
                transform.size = originalSize
            }
            // --- End Safe Transform Block ---
        }
    }
}

private fun updateSymbols(
    symbols: MutableList<FloatingSymbol>,
    deltaTime: Float,
    spawner: GridSpawner
) {
    val iterator = symbols.iterator()
    while (iterator.hasNext()) {
        val symbol = iterator.next()
        symbol.y += symbol.speed * deltaTime
        symbol.x += symbol.horizontalDrift * deltaTime
        symbol.rotation += symbol.rotationSpeed * deltaTime * 60f

        // Wrapping by 1.2 keeps x in the -0.1..1.1 band, e.g. -0.15 becomes 1.05, so symbols leave
        // one edge and re-enter at the other.
        if (symbol.x < -0.1f) symbol.x += 1.2f
        if (symbol.x > 1.1f) symbol.x -= 1.2f

        if (symbol.y > 1.15f) {
            iterator.remove()
        }
    }

    // At most one symbol is added per tick, placed just above the top edge so it drifts into view.
    if (symbols.size < 40) {
        val p = spawner.nextPosition(-0.2f..-0.05f)
        symbols.add(createRandomSymbol(p.x, p.y))
    }
}

private fun createRandomSymbol(startX: Float, startY: Float): FloatingSymbol {
    // Only x is clamped, since y must stay negative for symbols that spawn above the screen.
    return FloatingSymbol(
        type = SymbolType.values().random(),
        x = startX.coerceIn(0f, 1f),
        y = startY,
        sizeBase = Random.nextFloat() * 20 + 10,  // Base size
        speed = Random.nextFloat() * (0.005f - 0.001f) + 0.001f, // Downward speed
        horizontalDrift = Random.nextFloat() * 0.01f - 0.005f, // Horizontal drift
        rotationSpeed = Random.nextFloat() * 0.004f - 0.002f, // Rotation speed
        rotation = Random.nextFloat() * 360f // Initial rotation
    )
}
