/*
 * Draws the list pane's cover column for the active game. ListPaneColumn applies the travel alpha
 * and padding, then hands off to ListPaneMedia only when an active game, cover treatments and a
 * composition are all present. ListPaneMedia builds one media stack and either places it above a
 * metadata card or lets it fill the box alone. rememberListCoverSweep holds the outline sweep
 * angle and the wobble tilt states, and a launched loop rewrites them on each shared invalidation
 * tick. The cover display reads those states and reports corner radius, coordinates and spin
 * rotation back through the callbacks.
 */
package com.obnelia.launcher.ui.home.strategies

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.ui.home.CoverDecodeSize
import com.obnelia.launcher.ui.home.GameTile
import com.obnelia.launcher.ui.home.OUTLINE_SWEEP_DEGREES_PER_SECOND
import com.obnelia.launcher.ui.home.OverlayMediaPlaybackMode
import com.obnelia.launcher.ui.home.OverlayPainterCache
import com.obnelia.launcher.ui.home.outlineSweepStartNanos
import com.obnelia.launcher.ui.home.resolveOverlayPainter
import com.obnelia.launcher.ui.home.shouldAnimateOverlayMedia
import com.obnelia.launcher.ui.home.browse.paneTravelAlpha
import com.obnelia.launcher.ui.home.metadata.metadataValues
import com.obnelia.launcher.ui.home.panemedia.PaneCoverTreatments
import com.obnelia.launcher.ui.home.panemedia.PaneMediaStack
import com.obnelia.launcher.ui.home.panemedia.PaneMetadataCard
import com.obnelia.launcher.ui.home.panemedia.hasEnabledMedia
import com.obnelia.launcher.ui.home.panemedia.toPaneMediaContent
import com.obnelia.launcher.ui.image.AnimatedInvalidateCoalescer
import kotlin.math.sin

@Composable
fun ListPaneColumn(
    state: ListPaneColumnState,
    callbacks: ListPaneColumnCallbacks,
    overlayCache: OverlayPainterCache,
    modifier: Modifier = Modifier,
) {
    val activeGame = state.activeGame
    // Chrome needs both an enabled media layer and at least one populated metadata field; a null
    // active game gives false. With chrome, the bottom padding is dropped and content is
    // top-aligned so the metadata card can sit at the bottom edge.
    val hasChrome =
        hasEnabledMedia(state.layers) &&
            activeGame?.let { game -> game.metadataValues().hasAny(state.metadataFields) } == true
    Box(
        modifier
            .paneTravelAlpha(state.travelAlpha)
            .padding(
                start = 16.dp,
                top = 16.dp,
                end = 16.dp,
                bottom = if (hasChrome) 0.dp else 16.dp,
            ),
        contentAlignment = if (hasChrome) Alignment.TopCenter else Alignment.Center,
    ) {
        // If any of these three is missing, the padded box stays empty. The composition is only
        // checked for null and is not passed on.
        val tile = activeGame ?: return@Box
        val treatments = state.coverTreatments ?: return@Box
        state.composition ?: return@Box
        ListPaneMedia(
            tile = tile,
            treatments = treatments,
            state = state,
            callbacks = callbacks,
            overlayCache = overlayCache,
        )
    }
}

@Composable
private fun ListPaneMedia(
    tile: GameTile,
    treatments: PaneCoverTreatments,
    state: ListPaneColumnState,
    callbacks: ListPaneColumnCallbacks,
    overlayCache: OverlayPainterCache,
) {
    val context = LocalContext.current
    val isAnimatingOverlay = tile.id == state.animatingGameId
    val overlayPlaybackActive =
        shouldAnimateOverlayMedia(
            playbackMode = OverlayMediaPlaybackMode.ActiveItemOnly,
            isActive = state.animateActiveCard,
        )
    val outline = state.outlineWidthPx
    val coverSweep = rememberListCoverSweep(state.suspendCoverSpin, treatments)
    // This is the same test as the outer chrome check, since the tile is the non-null active game,
    // so both functions agree on the layout and on the 12dp or 18dp corner.
    val hasChrome =
        hasEnabledMedia(state.layers) && tile.metadataValues().hasAny(state.metadataFields)
    val coverCorner = if (hasChrome) 12.dp else 18.dp
    val primary = MaterialTheme.colorScheme.primary
    val outlineArgb = remember(primary) { primary.toArgb() }
    val mattArgb = remember { Color.White.toArgb() }
    val overlayPainter =
        resolveOverlayPainter(
            tile.overlayUri,
            overlayCache,
            CoverDecodeSize.Large,
            overlayPlaybackActive,
        )
    // Kept as a lambda so one stack definition can be placed in either layout branch with its own
    // root modifier. The outline width is 0 when the outline ring treatment is off.
    val mediaStack: @Composable (Modifier) -> Unit = { rootModifier ->
        PaneMediaStack(
            tile = tile.toPaneMediaContent(),
            layers = state.layers,
            spinPane = !state.travelling,
            suspendCoverSpin = state.suspendCoverSpin,
            coverCorner = coverCorner,
            outlineDebugTag = "List",
            modifier = rootModifier,
            outlineWidthPx = if (treatments.outlineRing) outline else 0f,
        ) { coverModifier, coverDecodeSize, coverCornerDp, onAspectRatio ->
            val reportCoverCornerRadiusDp =
                remember(callbacks, coverCornerDp) {
                    { callbacks.onCoverCornerRadiusDp(coverCornerDp.value) }
                }
            // SideEffect runs after every successful composition, so the current corner radius is
            // reported each time. The remember keeps one lambda instance until the callbacks or
            // the corner change.
            SideEffect(reportCoverCornerRadiusDp)
            // Remembered per callbacks and tile, so the display gets a stable lambda and each
            // coordinate report is tagged with this tile's id.
            val onCardCoordinates =
                remember(callbacks, tile) {
                    { coordinates: LayoutCoordinates ->
                        callbacks.onCardCoordinates(tile.id, coordinates)
                    }
                }
            // The spin rotation supplier is forwarded to the callback only when it is non-null.
            ListCoverArtDisplay(
                game = tile,
                context = context,
                overlayPainter = overlayPainter,
                // The cover of the game being launched is hidden while its launch animation runs.
                coverHidden = isAnimatingOverlay,
                animationsEnabled = state.animateActiveCard,
                enableSpinningOverlay = !state.suspendCoverSpin,
                rotationXState = coverSweep.wobbleXState,
                rotationYState = coverSweep.wobbleYState,
                outlineFadeState = coverSweep.angleState,
                cardOutlineMaxStrokePx = outline,
                coverCornerRadiusDp = coverCornerDp,
                onCoordinatesChanged = onCardCoordinates,
                modifier = coverModifier,
                highlighted = treatments.outlineRing,
                outlineSpinSupplier = { supplier -> supplier?.let(callbacks.onSpinRotationChanged) },
                onOverlayAspectRatioChanged = onAspectRatio,
            )
        }
    }
    if (hasChrome) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // weight(1f) gives the media box all the height left after the metadata card and the
            // 16dp gap.
            Box(
                modifier = Modifier.weight(1f).fillMaxWidth(),
                contentAlignment = Alignment.Center,
            ) {
                mediaStack(Modifier.fillMaxSize())
            }
            PaneMetadataCard(tile, state.metadataFields)
        }
    } else {
        mediaStack(Modifier.fillMaxSize())
    }
}

@Composable
private fun rememberListCoverSweep(
    suspendCoverSpin: Boolean,
    treatments: PaneCoverTreatments,
): ListCoverSweep {
    // Frame updates run only when spin is not suspended and at least one of wobble or outline ring
    // is on.
    val spinAnim = !suspendCoverSpin && (treatments.wobble || treatments.outlineRing)
    // The angle state exists whenever the ring is on, even while spin is suspended. It then keeps
    // its last value because the loop does not run. Because remember sits inside a branch,
    // re-entering the branch creates a fresh state at 0.
    val outlineAngle =
        if (treatments.outlineRing) {
            remember { mutableFloatStateOf(0f) }
        } else {
            null
        }
    val wobbleX =
        if (spinAnim && treatments.wobble) {
            remember { mutableFloatStateOf(0f) }
        } else {
            null
        }
    val wobbleY =
        if (spinAnim && treatments.wobble) {
            remember { mutableFloatStateOf(0f) }
        } else {
            null
        }
    // Advances the outline sweep angle and wobble offsets once per shared frame tick.
    LaunchedEffect(spinAnim, treatments.outlineRing, treatments.wobble) {
        if (!spinAnim) return@LaunchedEffect
        // The current angle, or 0 without a ring, is passed along with the current time to work
        // out the sweep start time.
        val startNanos = outlineSweepStartNanos(System.nanoTime(), outlineAngle?.floatValue ?: 0f)
        AnimatedInvalidateCoalescer.shared.awaitTick()
        while (true) {
            // The elapsed time is in seconds as a float, measured from startNanos.
            val sec = (System.nanoTime() - startNanos) / 1_000_000_000f
            outlineAngle?.floatValue = (OUTLINE_SWEEP_DEGREES_PER_SECOND * sec) % 360f
            // The tilt swings between -1.9 and 1.9. X repeats about every 6.0 s (2π/1.047) and Y
            // about every 7.4 s (2π/0.849), so the two axes drift out of phase. For example, at
            // sec = 1.5, X is sin(1.57)·1.9 ≈ 1.9.
            wobbleX?.floatValue = sin(sec * 1.047f) * 1.9f
            wobbleY?.floatValue = sin(sec * 0.849f) * 1.9f
            // The loop ends only when the effect is cancelled, either because a key changes or
            // because the composable leaves the composition.
            AnimatedInvalidateCoalescer.shared.awaitTick()
        }
    }
    // A null state means that motion is absent for the current treatments.
    return ListCoverSweep(outlineAngle, wobbleX, wobbleY)
}
