package com.obnelia.launcher.ui.home.background

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import com.obnelia.launcher.ui.image.AnimatedInvalidateCoalescer
import kotlin.random.Random
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first

// The floating cover background keeps a pool of cover cards, fades their layer in and out,
// advances their positions each frame, and lays the cards out in a box.
private const val FloatingCoverTargetCardCount = 10

private const val FloatingCoverMaxTimeStep = 0.08f

private const val FloatingCoverMaxCatchUpSteps = 4

private const val FloatingCoverFadeInDurationMillis = 400

private const val FloatingCoverFadeOutDurationMillis = 400

@Composable
fun FloatingCoversBackground(
    coverSources: List<FloatingCoverSource>,
    isVisible: Boolean,
    showCards: Boolean = true,
    modifier: Modifier = Modifier,
) {
    // Deduping and sorting by id make the same set in any order compare equal, so reordering alone
    // never triggers a rebuild. At most 10 cards are kept.
    val resolvedSources = remember(coverSources) {
        coverSources
            .filter { it.id.isNotBlank() && it.coverUri.isNotBlank() }
            .distinctBy { it.id }
            .sortedBy { it.id }
            .take(FloatingCoverTargetCardCount)
    }
    val random = remember { Random(System.currentTimeMillis().toInt()) }
    val haltonCursor = remember { HaltonCursor(1) }
    val cardLoadStates = remember { mutableStateMapOf<Long, Boolean>() }
    val aspectRatioBySourceId = remember { mutableStateMapOf<String, Float>() }
    val layerAlpha = remember { Animatable(0f) }
    var cardGeneration by remember { mutableStateOf(0L) }
    var pendingSources by remember { mutableStateOf(resolvedSources) }
    var activeSources by remember { mutableStateOf(emptyList<FloatingCoverSource>()) }
    var cards by remember { mutableStateOf(emptyList<FloatingCoverCard>()) }

    LaunchedEffect(resolvedSources) {
        pendingSources = resolvedSources
    }

    LaunchedEffect(showCards) {
        if (!showCards) {
            layerAlpha.snapTo(0f)
        }
    }

    LaunchedEffect(pendingSources, showCards) {
        if (!showCards) {
            return@LaunchedEffect
        }
        // Same sources as now, for example when showCards returns after the alpha snapped to 0.
        // Only fade back in once every card has loaded.
        if (pendingSources == activeSources) {
            if (activeSources.isEmpty()) {
                return@LaunchedEffect
            }
            // Wait until every card reports its image as loaded.
            snapshotFlow {
                cards.isNotEmpty() && cards.all { cardLoadStates[it.instanceId] == true }
            }.filter { it }.first()
            if (layerAlpha.value < 1f) {
                layerAlpha.animateTo(1f, tween(FloatingCoverFadeInDurationMillis))
            }
            return@LaunchedEffect
        }

        // The sources changed: hide the layer, then rebuild the cards for the new sources.
        if (layerAlpha.value > 0f) {
            layerAlpha.animateTo(0f, tween(FloatingCoverFadeOutDurationMillis))
        } else {
            layerAlpha.snapTo(0f)
        }
        cardGeneration += 1L
        activeSources = pendingSources
        cards = createInitialFloatingCoverCards(activeSources, cardGeneration, random, haltonCursor)
        // Stale entries from the previous cards are dropped, and each new card starts unloaded, so
        // the fade-in waits for the new images.
        cardLoadStates.clear()
        cards.forEach { card ->
            cardLoadStates[card.instanceId] = false
        }
        // With no sources the layer stays at alpha 0.
        if (activeSources.isEmpty()) {
            return@LaunchedEffect
        }
        snapshotFlow {
            cards.isNotEmpty() && cards.all { cardLoadStates[it.instanceId] == true }
        }.filter { it }.first()
        layerAlpha.animateTo(1f, tween(FloatingCoverFadeInDurationMillis))
    }

    // Restarting this effect resets the frame clock, so time spent invisible is never simulated.
    LaunchedEffect(isVisible, showCards, activeSources) {
        if (!isVisible || !showCards || activeSources.isEmpty() || cards.isEmpty()) {
            return@LaunchedEffect
        }
        // Fixed-step simulation at 60 steps per second, with a bounded catch-up.
        val step = 1f / 60f
        val maxAccumulated = FloatingCoverMaxCatchUpSteps * step
        var lastFrameNanos = System.nanoTime()
        var accumulator = 0f
        while (isActive) {
            AnimatedInvalidateCoalescer.shared.awaitTick()
            val now = System.nanoTime()
            // Each frame's delta is capped at 0.08 s, then the running total is capped at 4 steps
            // (4/60 ≈ 0.067 s). A 0.5 s stall therefore adds 0.08, is cut to 0.067, and runs at
            // most 4 steps instead of jumping ahead.
            accumulator = (
                accumulator + ((now - lastFrameNanos) / 1_000_000_000f).coerceAtMost(FloatingCoverMaxTimeStep)
                ).coerceAtMost(maxAccumulated)
            while (accumulator >= step) {
                cards = advanceFloatingCoverCards(cards, activeSources, step, random, haltonCursor) { card ->
                    cardLoadStates[card.instanceId] = false
                }
                accumulator -= step
            }
            lastFrameNanos = now
        }
    }

    BoxWithConstraints(
        modifier = modifier.fillMaxSize(),
    ) {
        val density = LocalDensity.current
        val widthPx = with(density) { maxWidth.toPx() }
        val heightPx = with(density) { maxHeight.toPx() }

        FloatingCoverDotGrid(Modifier.fillMaxSize())

        // A hidden layer is not composed, but it keeps drawing while still fading.
        if (cards.isNotEmpty() && (showCards || layerAlpha.value > 0.001f)) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .graphicsLayer {
                        alpha = layerAlpha.value
                        // While partly transparent, the layer is drawn offscreen so overlapping
                        // cards fade as one image instead of showing through each other.
                        compositingStrategy = if (layerAlpha.value < 0.999f) {
                            CompositingStrategy.Offscreen
                        } else {
                            CompositingStrategy.Auto
                        }
                    },
            ) {
                cards.forEach { card ->
                    key(card.instanceId) {
                        // Ratios are keyed by source id, so they survive rebuilds. 2:3 is used
                        // until the image reports one.
                        val aspectRatio = aspectRatioBySourceId[card.source.id] ?: (2f / 3f)
                        FloatingCoverCardImage(
                            card,
                            widthPx,
                            heightPx,
                            aspectRatio,
                            { loaded -> cardLoadStates[card.instanceId] = loaded },
                            { ratio -> aspectRatioBySourceId[card.source.id] = ratio },
                        )
                    }
                }
            }
        }
    }
}
