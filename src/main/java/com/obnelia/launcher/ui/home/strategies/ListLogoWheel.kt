package com.obnelia.launcher.ui.home.strategies

import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.scrollable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.min
import androidx.compose.ui.zIndex
import coil.size.Size
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.designsystem.style.TextReadability
import com.obnelia.launcher.ui.designsystem.style.readableTextShadow
import com.obnelia.launcher.ui.home.GameTile
import com.obnelia.launcher.ui.home.browse.BrowseAnchor
import com.obnelia.launcher.ui.home.browse.BrowseCameraBinding
import com.obnelia.launcher.ui.home.browse.BrowseFollower
import com.obnelia.launcher.ui.home.browse.BrowseMotionProfile
import com.obnelia.launcher.ui.home.browse.BrowseMotionSpec
import com.obnelia.launcher.ui.home.browse.BrowseMotionTuning
import com.obnelia.launcher.ui.home.browse.BrowseScrollTarget
import com.obnelia.launcher.ui.home.browse.BrowseTeleportUnit
import com.obnelia.launcher.ui.home.browse.BrowseTickScheduler
import com.obnelia.launcher.ui.home.browse.BrowseWheelScrollState
import com.obnelia.launcher.ui.home.browse.browseCameraDirectionSign
import com.obnelia.launcher.ui.home.browse.browseWheelOffsetXPx
import com.obnelia.launcher.ui.home.browse.browseWheelOffsetYPx
import com.obnelia.launcher.ui.home.browse.browseWheelPitchPx
import com.obnelia.launcher.ui.home.browse.browseWheelSlotAlpha
import com.obnelia.launcher.ui.home.browse.browseWheelSlotScale
import com.obnelia.launcher.ui.home.browse.playBrowseEdgeBump
import com.obnelia.launcher.ui.home.browse.playBrowseTickIfDue
import kotlin.math.abs

/**
 * The curved logo wheel (List layout). A vertical "wheel" of logo slots, each one [ANGULAR_SPACING_DEG]
 * further around the arc, arced toward the left or right edge. Translation, scale and alpha of every
 * slot all derive from ONE wheel-local signed offset, so they can never disagree.
 *
 * The drawing half is [LogoWheelColumn]; [ListLogoWheelPane] is the thin host that wires it to the
 * shared wheel, the play action, and the sound manager.
 */

// ---------------------------------------------------------------------------
// Wheel-specific geometry
// ---------------------------------------------------------------------------

/** Angular spacing between adjacent wheel entries, in degrees. Each entry sits this much further around the arc. */
private const val ANGULAR_SPACING_DEG = 24f

/** How many neighbours on EACH side of the centred entry are kept composed. */
private const val VISIBLE_HALF_COUNT = 3

/** How deep the wheel bulges sideways (the arc's x-amplitude). */
private val WHEEL_CURVE_DEPTH = 58.dp

/** The arc's y radius. */
private val WHEEL_Y_RADIUS = 250.dp

// ---------------------------------------------------------------------------
// Public wiring
// ---------------------------------------------------------------------------

/**
 * Host glue for the List browse view's curved logo wheel: wires callback identities, the play action
 * (launch animation or direct launch), the navigation and edge sounds, and the touch-travelling flag
 * to [LogoWheelColumn].
 */
@Composable
fun ListLogoWheelPane(
    games: List<GameTile>,
    activeIndex: Int,
    anchorLeft: Boolean,
    wheel: BrowseWheelScrollState,
    scrollTarget: BrowseScrollTarget,
    canLaunch: Boolean,
    soundManager: SoundManager,
    cardBoundsFor: (String) -> Rect?,
    flipSourceBoundsFor: (String) -> Rect,
    onGameSelected: (Int) -> Unit,
    onGameClicked: (Int) -> Unit,
    onGameLongPressed: (GameTile, Rect) -> Unit,
    onLaunchGame: (GameTile, Boolean) -> Unit,
    onStartLaunchAnimation: (GameTile, Rect) -> Unit,
    onTouchTravellingChanged: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Every callback is remembered against its inputs so that LogoWheelActions, a data class
    // compared by lambda identity, stays equal across recompositions. Without this, the per-slot
    // remembers keyed on actions would be rebuilt every time.
    val onCrossing = remember(onGameSelected) { { index: Int -> onGameSelected(index) } }
    val onTap = remember(soundManager, onGameClicked) {
        { index: Int ->
            soundManager.playGameNavigationSound()
            onGameClicked(index)
        }
    }
    // The keys include games and activeIndex so that activation always acts on the current focus.
    // When canLaunch is false, activation does nothing.
    val onActivate = remember(games, activeIndex, canLaunch, cardBoundsFor, onLaunchGame, onStartLaunchAnimation) {
        {
            games.getOrNull(activeIndex)?.let { tile ->
                if (canLaunch) {
                    val source = cardBoundsFor(tile.id)
                    // If the focused card has no measured bounds, there is nothing to animate
                    // from, so the game launches directly.
                    if (source != null) onStartLaunchAnimation(tile, source) else onLaunchGame(tile, true)
                }
            }
            // An explicit Unit makes the lambda a () -> Unit, rather than returning the Unit?
            // produced by let.
            Unit
        }
    }
    // The metadata flye measures the focused entry's slot LIVE, at press time.
    val onLongPress = remember(games, activeIndex, onGameLongPressed, flipSourceBoundsFor) {
        {
            // If activeIndex is out of range, this does nothing and no bounds are measured.
            games.getOrNull(activeIndex)?.let { tile -> onGameLongPressed(tile, flipSourceBoundsFor(tile.id)) }
            Unit
        }
    }
    val onEdgeReached = remember(soundManager) { { soundManager.playBrowseEdgeBump() } }
    // The extension is bound to this soundManager once, so the reference stays the same until the
    // manager changes.
    val playTick = remember(soundManager) { soundManager::playBrowseTickIfDue }
    LogoWheelColumn(
        games = games,
        activeIndex = activeIndex,
        anchorLeft = anchorLeft,
        wheel = wheel,
        scrollTarget = scrollTarget,
        actions = LogoWheelActions(
            onCrossing = onCrossing,
            onTap = onTap,
            onActivate = onActivate,
            onLongPress = onLongPress,
            onEdgeReached = onEdgeReached,
            playTick = playTick,
            onTouchTravellingChanged = onTouchTravellingChanged,
        ),
        modifier = modifier,
    )
}

/** Desired logo slot width. */
internal val LOGO_SLOT_WIDTH = 200.dp

/** The fixed row slot height; slot scale grows visual presence without changing list stacking. */
internal val LOGO_SLOT_HEIGHT = 66.dp

/**
 * The largest total scale a slot reaches at the apex: the wheel's centre scale times the apex emphasis.
 * Used to cap the slot width so the fully scaled apex still fits the pane.
 */
internal val MAX_APEX_TOTAL_SCALE: Float =
    BrowseMotionTuning.DEFAULT.logoWheelCentreScale * BrowseMotionTuning.DEFAULT.logoWheelApexEmphasisScale

/**
 * The shadow is built once at file level and shared by every fallback title.
 */
private val LOGO_FALLBACK_TITLE_SHADOW = readableTextShadow(TextReadability.Subtle)

/**
 * The curved logo wheel: [games] laid out vertically and arced toward [anchorLeft], fed by the shared
 * [wheel] state and driven by the browse follower. It establishes the wheel pitch and content bounds,
 * supplies the body-scroll drive and the shared camera settle, then composes only the slots inside the
 * wheel window. Draws nothing when [games] is empty or [activeIndex] is out of range.
 */
@Composable
fun LogoWheelColumn(
    games: List<GameTile>,
    activeIndex: Int,
    anchorLeft: Boolean,
    wheel: BrowseWheelScrollState,
    scrollTarget: BrowseScrollTarget,
    actions: LogoWheelActions,
    modifier: Modifier = Modifier,
) {
    // Returning before any state is remembered guarantees that everything below can index
    // games[activeIndex] and that lastIndex is never negative.
    if (games.isEmpty() || activeIndex !in games.indices) return
    val density = LocalDensity.current
    val scale = LogoWheelDecodeQuality.scale
    // Pixel geometry and decode size are recomputed only when the density or decode quality
    // changes, not on every recomposition.
    val geometry = remember(density.density, scale) {
        LogoWheelGeometry(
            curveDepthPx = with(density) { WHEEL_CURVE_DEPTH.toPx() },
            yRadiusPx = with(density) { WHEEL_Y_RADIUS.toPx() },
            decodeSize = LogoWheelLogic.logoWheelDecodeSize(density.density, scale),
        )
    }
    // The wheel pitch, from the same spacing that moves the slots, and the last index are stored on
    // the shared state after every composition.
    val pitchPx = remember(geometry) { browseWheelPitchPx(geometry.yRadiusPx, ANGULAR_SPACING_DEG) }
    // SideEffect runs after every successful composition, so the shared state picks up a new pitch
    // or a shrunken list before the next frame scrolls against it.
    SideEffect { wheel.onGeometry(pitchPx, games.lastIndex) }
    // The content index picks which slots are composed; derivedStateOf limits recomposition to index
    // changes rather than every scroll tick.
    val anchorIndex by remember(wheel) { derivedStateOf { wheel.contentIndex } }
    BoxWithConstraints(
        modifier = modifier
            .fillMaxHeight()
            // Touch scrolls the wheel directly, with the direction reversed.
            .scrollable(
                state = wheel.scrollableState,
                orientation = Orientation.Vertical,
                reverseDirection = true,
                interactionSource = wheel.interactionSource,
            ),
        contentAlignment = Alignment.Center,
    ) {
        // Because of fillMaxHeight, this is the pane's full height in pixels. It is captured as a
        // plain value for the follower's viewport lambda.
        val viewportHeightPx = constraints.maxHeight.toFloat()
        LogoWheelFollower(wheel, games, activeIndex, scrollTarget, viewportHeightPx, actions)
        // A slot's signed offset is measured in items from the wheel's live position. For example,
        // a positionItems of 4.3 gives index 5 an offset of 0.7 and index 4 an offset of -0.3. The
        // lambda is only called inside each slot's layer block, so scrolling never recomposes this
        // call.
        LogoWheelSlots(
            games,
            activeIndex,
            anchorIndex,
            anchorLeft,
            geometry,
            { index: Int -> index - wheel.positionItems },
            actions,
        )
    }
}

/**
 * The wheel's body-scroll drive and shared camera settle: the shared [BrowseFollower], centring the
 * focused entry ([BrowseAnchor.CentreOnFocus]) and snapping the wheel to the followed index.
 */
@Composable
private fun LogoWheelFollower(
    wheel: BrowseWheelScrollState,
    games: List<GameTile>,
    activeIndex: Int,
    scrollTarget: BrowseScrollTarget,
    viewportHeightPx: Float,
    actions: LogoWheelActions,
) {
    val lastIndex = games.lastIndex
    // The profile is remembered with no keys, so the anchor mode and teleport unit stay fixed for
    // the life of this composition.
    val profile = remember { BrowseMotionProfile(BrowseAnchor.CentreOnFocus, BrowseTeleportUnit.Items) }
    BrowseFollower(
        targetIndex = activeIndex,
        lastIndex = lastIndex,
        scrollTarget = scrollTarget,
        profile = profile,
        scrollableState = wheel.scrollableState,
        source = wheel.interactionSource,
        viewportPx = { viewportHeightPx },
        errorPx = { wheel.errorPx(activeIndex) },
        currentContentIndex = { wheel.contentIndex },
        onTeleport = { index -> wheel.snapTo(index) },
        onInstantArrival = { index -> wheel.snapTo(index) },
        probeView = "wheel",
        binding = BrowseCameraBinding(
            directionSign = { direction -> browseCameraDirectionSign(direction, LIST_STEP_PROFILE) },
            stepPx = { wheel.stepPx() },
            holdRates = null,
            keylineIndex = { position -> wheel.keylineIndex(position) },
            contentPositionSteps = { wheel.positionSteps() },
            onCrossing = actions.onCrossing,
            onEdgeReached = actions.onEdgeReached,
            playTick = actions.playTick,
            onTouchOwnershipChanged = actions.onTouchTravellingChanged,
        ),
    )
}

/**
 * Composes one [LogoWheelSlot] per game inside the visible window around [anchorIndex] — slots
 * outside it are never composed, so the wheel is bounded for arbitrarily large libraries.
 */
@Composable
private fun BoxWithConstraintsScope.LogoWheelSlots(
    games: List<GameTile>,
    activeIndex: Int,
    anchorIndex: Int,
    anchorLeft: Boolean,
    geometry: LogoWheelGeometry,
    offsetFor: (Int) -> Float,
    actions: LogoWheelActions,
) {
    // Narrow panes shrink the slot so the fully scaled apex still fits the width.
    val slotWidth = min(LOGO_SLOT_WIDTH, maxWidth / MAX_APEX_TOTAL_SCALE)
    val tuning = BrowseMotionTuning.DEFAULT
    // The window is centred on the wheel's content index, not on activeIndex, so during a fast
    // scroll the composed slots track where the wheel is rather than the last settled focus. At
    // most 2 * VISIBLE_HALF_COUNT + 1 slots are composed.
    for (index in LogoWheelLogic.visibleWindow(anchorIndex.toFloat(), games.size, VISIBLE_HALF_COUNT)) {
        val tile = games[index]
        // Keying by id keeps each slot's remembered state with its game as the window slides,
        // instead of with its position in the loop.
        key(tile.id) {
            val slotOffsetFor = remember(index, offsetFor) { { offsetFor(index) } }
            // The distance is taken from anchorIndex, so zOrder is 0 for the centred slot, -1 for
            // its neighbours, and so on outward. Nearer slots therefore overlap farther ones.
            val distance = abs(index - anchorIndex).toFloat()
            // A tap on the focused entry launches it, while a tap on any other entry moves focus
            // there with the navigation sound.
            val onActivate = remember(index, activeIndex, actions) {
                { if (index == activeIndex) actions.onActivate() else actions.onTap(index) }
            }
            // A long-press on an unfocused entry does nothing, so the metadata view only ever
            // opens for the focused game.
            val onLongPress = remember(index, activeIndex, actions) {
                { if (index == activeIndex) actions.onLongPress() }
            }
            LogoWheelSlot(
                game = tile,
                width = slotWidth,
                size = geometry.decodeSize,
                geometry = geometry,
                tuning = tuning,
                anchorLeft = anchorLeft,
                offsetFor = slotOffsetFor,
                zOrder = -distance,
                onClick = onActivate,
                onLongPress = onLongPress,
            )
        }
    }
}

/**
 * One wheel entry: the game's logo inside a fixed `width x LOGO_SLOT_HEIGHT` layout slot, moved along
 * the arc, scaled and faded by its live wheel offset. Tapping calls [onClick]; long-pressing calls
 * [onLongPress].
 */
@Composable
private fun LogoWheelSlot(
    game: GameTile,
    width: Dp,
    size: Size,
    geometry: LogoWheelGeometry,
    tuning: BrowseMotionSpec,
    anchorLeft: Boolean,
    offsetFor: () -> Float,
    zOrder: Float,
    onClick: () -> Unit,
    onLongPress: () -> Unit,
) {
    Box(
        modifier = Modifier
            // Slots nearer the centre draw on top. The transform is read inside the layer block, so
            // scrolling only updates the layer instead of recomposing the logo.
            .zIndex(zOrder)
            .size(width, LOGO_SLOT_HEIGHT)
            .graphicsLayer {
                // The offset is read once per layer update, so translation, scale and alpha all
                // come from the same value within a frame.
                val offset = offsetFor()
                translationX = browseWheelOffsetXPx(offset, geometry.curveDepthPx, ANGULAR_SPACING_DEG, anchorLeft)
                translationY = browseWheelOffsetYPx(offset, geometry.yRadiusPx, ANGULAR_SPACING_DEG)
                val slotScale = browseWheelSlotScale(offset, tuning)
                scaleX = slotScale
                scaleY = slotScale
                alpha = browseWheelSlotAlpha(offset, tuning)
            }
            // One clickable handles both tap and long-press.
            .combinedClickable(onLongClick = onLongPress, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // The game's logo; the fallback shows its title as text.
        GameLogoImage(
            game = game,
            decodeSize = size,
            modifier = Modifier.fillMaxSize(),
            fallback = {
                Text(
                    text = game.title,
                    style = MaterialTheme.typography.titleMedium.copy(shadow = LOGO_FALLBACK_TITLE_SHADOW),
                    color = Color.White,
                    textAlign = TextAlign.Center,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.padding(horizontal = 8.dp),
                )
            },
        )
    }
}
