/*
 * Shows the games as a horizontal pager whose selected card sits on a keyline, and turns key
 * presses into selection steps and game launches. Content builds the pager and records each card's
 * layout coordinates, so that activeCardBounds and the launch animation can find the focused card
 * on screen. Scroll following is handed to BrowseFollower, with a BrowseCameraBinding for page
 * geometry and commits. Selection changes come from key steps, camera commits and drags that
 * settle on a page, and all of them go through onGameSelected. When the config reverses the order,
 * pager pages are mirrored display indices and must be mapped back before use as selection.
 */
package com.obnelia.launcher.ui.home.strategies

import android.view.KeyEvent
import androidx.compose.foundation.interaction.DragInteraction
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PageSize
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.KeyEvent as ComposeKeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.ui.home.CarouselLayoutConfig
import com.obnelia.launcher.ui.home.CoverDecodeSize
import com.obnelia.launcher.ui.home.FocusedGameAchievements
import com.obnelia.launcher.ui.home.GameTile
import com.obnelia.launcher.ui.home.HomeLayoutDefaults
import com.obnelia.launcher.ui.home.OutlineViewMode
import com.obnelia.launcher.ui.home.OverlayPainterCache
import com.obnelia.launcher.ui.home.RaPreviewState
import com.obnelia.launcher.ui.home.browse.BrowseAnchor
import com.obnelia.launcher.ui.home.browse.BrowseCameraBinding
import com.obnelia.launcher.ui.home.browse.playBrowseEdgeBump
import com.obnelia.launcher.ui.home.browse.playBrowseTickIfDue
import com.obnelia.launcher.ui.home.browse.BrowseFollower
import com.obnelia.launcher.ui.home.browse.browseCameraDirectionSign
import com.obnelia.launcher.ui.home.browse.carouselHoldRates
import com.obnelia.launcher.ui.home.browse.browsePageKeylineIndex
import com.obnelia.launcher.ui.home.browse.BrowseMotionProfile
import com.obnelia.launcher.ui.home.browse.BrowseMotionTuning
import com.obnelia.launcher.ui.home.browse.BrowsePrefetchWindows
import com.obnelia.launcher.ui.home.browse.BrowseScrollTarget
import com.obnelia.launcher.ui.home.browse.BrowseStepAxis
import com.obnelia.launcher.ui.home.browse.BrowseStepDirection
import com.obnelia.launcher.ui.home.browse.BrowseStepPolicy
import com.obnelia.launcher.ui.home.browse.browseStepDirection
import com.obnelia.launcher.ui.home.browse.BrowseStepProfile
import com.obnelia.launcher.ui.home.browse.BrowseSupportPipeline
import com.obnelia.launcher.ui.home.browse.BrowseTeleportUnit
import com.obnelia.launcher.ui.home.browse.BrowseViewConfig
import com.obnelia.launcher.ui.util.unclippedBoundsInRoot
import java.util.HashMap
import kotlin.math.roundToInt

/** The selected card sits centred on the pager's keyline; games scroll past it. */
class FlexibleCarouselViewStrategy(
    private val config: CarouselLayoutConfig,
    private val onOpenAchievements: (GameTile) -> Unit = {},
    private val achievements: () -> FocusedGameAchievements = { FocusedGameAchievements() },
    private val overlayCache: OverlayPainterCache = OverlayPainterCache(),
    private val titleWrap: Boolean = false,
) : GameViewStrategy {

    // Set from the active index on every composition of Content; null when that index is out of
    // range, which makes activeCardBounds null.
    private var activeGameId: String? = null
    // Keyed by game id and filled as cards are placed; pages that leave the pager can leave
    // detached entries behind, so every read checks isAttached.
    private val cardCoordinates = HashMap<String, LayoutCoordinates>()

    override val activeCardBounds: Rect?
        get() = cardBoundsFor(activeGameId)

    // Yields null for a null id, an id never placed or a detached card, otherwise the card's
    // unclipped bounds in root; both launch paths fall back to onLaunchGame without animation when
    // this is null.
    private fun cardBoundsFor(gameId: String?): Rect? {
        val coordinates = gameId?.let { cardCoordinates[it]?.takeIf { it.isAttached } } ?: return null
        return coordinates.unclippedBoundsInRoot()
    }

    // Pruning only runs once the map already holds more than 128 entries, and it removes only
    // detached ones, so a map of attached cards can stay above the cap; placing the same id again
    // replaces its entry.
    private fun rememberCardCoordinates(gameId: String, coordinates: LayoutCoordinates) {
        // Drop detached cards once the map grows past the cap.
        if (cardCoordinates.size > MAX_TRACKED_CARD_COORDINATES) {
            cardCoordinates.entries.removeAll { !it.value.isAttached }
        }
        cardCoordinates[gameId] = coordinates
    }

    override var activeCardCornerRadiusDp: Float? = null
        private set

    /** Supplies the active card's spin angle; `null` = not spinning. */
    private var activeCardSpinRotation: (() -> Float)? = null

    // Invokes the supplier on each read, so the angle is current at read time rather than at
    // composition.
    override val activeCardSpinRotationDeg: Float?
        get() = activeCardSpinRotation?.invoke()

    // Per composition: syncs activeGameId, lays out the pager from the available size, wires the
    // camera follower, and starts effects that turn settled drags into selections, re-anchor on
    // order flips and report nearing the list end.
    @Composable
    override fun Content(
        games: List<GameTile>,
        activeIndex: Int,
        scrollTarget: BrowseScrollTarget,
        label: String?,
        onGameSelected: (Int) -> Unit,
        onGameClicked: (Int) -> Unit,
        onGameLongPressed: (GameTile, Rect) -> Unit,
        isInteractive: Boolean,
        isLaunchAnimating: Boolean,
        onLaunchGame: (GameTile, Boolean) -> Unit,
        onStartLaunchAnimation: (GameTile, Rect) -> Unit,
        modifier: Modifier,
        onReachedEnd: (() -> Unit)?,
        maxVisible: Int,
        extraTop: Float,
        extraBottom: Float,
    ) {
        // Taken from the original list so it matches the ids stored by rememberCardCoordinates.
        activeGameId = games.getOrNull(activeIndex)?.id
        val useReversedOrder = config.usesReversedOrder()
        // A reversed view: display index i shows games[lastIndex - i], so with five games display
        // 0 is original 4.
        val displayedGames = if (useReversedOrder) games.asReversed() else games
        // Wrapped in state so effects and lambdas captured in earlier compositions read the
        // current flag.
        val useReversedOrderState = rememberUpdatedState(useReversedOrder)
        // The mirror is its own inverse: with lastIndex 4, index 1 and 3 map to each other;
        // toOriginalIndex is the same formula.
        fun toDisplayIndex(index: Int): Int =
            if (useReversedOrderState.value) games.lastIndex - index else index
        fun toOriginalIndex(index: Int): Int =
            if (useReversedOrderState.value) games.lastIndex - index else index

        // Virtualized pager: only the visible window is composed.
        val pageCount = remember(displayedGames) { { displayedGames.size } }
        // initialPage only applies when the state is first created; later selection changes reach
        // the pager through BrowseFollower and the effects below.
        val pagerState = rememberPagerState(
            initialPage = toDisplayIndex(activeIndex.coerceIn(0, games.lastIndex.coerceAtLeast(0))),
            pageCount = pageCount,
        )
        // Read by the settled-page collector, which lives across compositions, so it compares
        // against the current selection rather than the one at launch.
        val activeIndexState = rememberUpdatedState(activeIndex)
        val focusedGame = games.getOrNull(activeIndex)
        val density = LocalDensity.current
        val soundManager = LocalSoundManager.current
        // Screen height in px times heightRatio; for example an 800 dp screen at density 2 with
        // ratio 0.5 gives 800 px.
        val cardBodyHeightPx = with(density) {
            Dp(LocalConfiguration.current.screenHeightDp.toFloat()).toPx()
        } * config.heightRatio
        val logoDecodeSize = carouselLogoPrefetchDecodeSize(config.nameDisplay, config.titlePosition)
        val cardViewConfig = BrowseViewConfig(
            viewMode = OutlineViewMode.Carousel,
            coverDecodeSize = CoverDecodeSize.Large,
            cornerRadius = carouselCardCornerRadius(config.heightRatio),
            // 2:3 card of the body height.
            referenceCardSize = IntSize((cardBodyHeightPx * (2f / 3f)).roundToInt(), cardBodyHeightPx.roundToInt()),
            outlineEnabled = config.showCardOutline,
            window = BrowsePrefetchWindows.carousel,
            logoDecodeSize = logoDecodeSize,
            carouselHeightRatio = config.heightRatio,
            totalGameCount = maxVisible,
        )

        // Built anew on each composition from the current list and active index, and shared by
        // every card slot.
        val browseSupport = BrowseSupportPipeline(games, activeIndex, cardViewConfig, overlayCache, null)

        // True while the pager itself is being scrolled by code.
        val programmaticScroll = remember { mutableStateOf(false) }
        // True once the user drags the pager; cleared when the camera takes over.
        val userScrolling = remember(pagerState) { mutableStateOf(false) }
        // Only a drag start sets the flag; it is cleared by camera commits, scrolls started by
        // code, the order-flip effect and a settled follow.
        LaunchedEffect(pagerState) {
            pagerState.interactionSource.interactions.collect { interaction ->
                if (interaction is DragInteraction.Start) userScrolling.value = true
            }
        }
        Column(
            modifier = modifier.fillMaxSize().padding(top = extraTop.dp, bottom = extraBottom.dp),
            verticalArrangement = Arrangement.spacedBy(HomeLayoutDefaults.sectionSpacing),
        ) {
            BoxWithConstraints(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
            ) {
                // The card takes the height left after the name (and the focused game's achievements) under it, and
                // the pager's pages are as wide as the card: the focused card keeps its full size, the others shrink to
                // the inactive scale and move apart by the translation multiplier's share of the neighbour gap.
                val titleHeight = carouselTitleCardHeight(
                    with(density) { MaterialTheme.typography.titleMedium.lineHeight.toDp() }, 0.dp,
                    carouselTitleCardLines(titleWrap),
                )
                // Space for achievements is reserved only while the focused game's preview is
                // Ready; otherwise it is 0 and the card gets that height back.
                val achievementsHeight = if (focusedGame != null && achievements().forGame(focusedGame.id) is RaPreviewState.Ready) {
                    carouselAchievementsCardHeight(
                        CarouselAchievementsTuning.ACTIVE, CAROUSEL_SLOT_ACHIEVEMENTS_SUMMARY_LINE_HEIGHT,
                        CAROUSEL_SLOT_ACHIEVEMENTS_LATEST_LINE_HEIGHT,
                    )
                } else {
                    0.dp
                }
                val nameLayout = calculateCarouselNameLayout(
                    maxHeight, config.heightRatio, config.nameDisplay, config.titlePosition, maxWidth, titleHeight,
                    achievementsHeight,
                )
                // The slot aspect is applied as width over height: a 300 dp card height with
                // aspect 2/3 gives a 200 dp page, capped at the box width.
                val cardWidth = (nameLayout.maxCardHeight * resolveCarouselSlotAspect(displayedGames)).coerceAtMost(maxWidth)
                // With animation off the scale is 1, which also feeds the page spacing and the
                // inactive scale below.
                val focusScale = if (config.animateActiveCard) config.focusScale else 1f
                val pagerLayout = calculateCarouselPagerLayout(
                    config.horizontalAlignment, maxWidth, cardWidth, HomeLayoutDefaults.screenHorizontalPadding, 0.dp,
                    carouselEffectiveBasePageSpacing(config.basePageSpacing, focusScale).dp, displayedGames.size,
                )
                val inactiveScale = carouselInactiveScale(focusScale)
                // The extra offset the translation multiplier adds over a multiplier of 0; a
                // multiplier of 0 therefore gives no shift.
                val neighbourShiftPx = with(density) {
                    (carouselNeighbourGap(cardWidth, pagerLayout.pageSpacing, focusScale, config.translationMultiplier) -
                        carouselNeighbourGap(cardWidth, pagerLayout.pageSpacing, focusScale, 0f)).toPx()
                }
                val activeDisplayIndex = toDisplayIndex(activeIndex)
                // Flips the neighbour shift so cards move apart in visual order under
                // right-to-left layouts.
                val pageDirection = if (LocalLayoutDirection.current == LayoutDirection.Rtl) -1 else 1
                // Pages are fixed to the card width, so one page step is card width plus page
                // spacing, the step the camera code uses.
                HorizontalPager(
                    state = pagerState,
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(start = pagerLayout.startPadding, end = pagerLayout.endPadding),
                    pageSize = PageSize.Fixed(cardWidth),
                    pageSpacing = pagerLayout.pageSpacing,
                ) { displayIndex ->
                    val game = displayedGames[displayIndex]
                    // Mapped back so selection callbacks and isCurrent use original indices.
                    val index = toOriginalIndex(displayIndex)
                    // Compared with the passed activeIndex, not the pager's page, so mid-scroll
                    // the full-size card is still the selected game.
                    val isCurrent = index == activeIndex
                    CarouselCardSlot(
                        game = game,
                        config = config,
                        cardHeight = nameLayout.maxCardHeight,
                        focused = isInteractive && isCurrent,
                        titleWrap = titleWrap,
                        logoDecodeSize = logoDecodeSize,
                        browseSupport = browseSupport,
                        achievements = { achievements().takeIf { isCurrent } },
                        onOpenAchievements = { onOpenAchievements(game) },
                        onCardPlaced = { coordinates -> rememberCardCoordinates(game.id, coordinates) },
                        onClick = {
                            onGameClicked(index)
                            if (isInteractive && isCurrent) {
                                // onGameClicked fires for every tap; only a tap on the current
                                // card while interactive launches, animating from its bounds when
                                // they are known.
                                val startBounds = cardBoundsFor(game.id)
                                if (startBounds != null) {
                                    onStartLaunchAnimation(game, startBounds)
                                } else {
                                    onLaunchGame(game, true)
                                }
                            }
                        },
                        onLongPress = { bounds: Rect -> onGameLongPressed(game, bounds) },
                        modifier = Modifier.fillMaxSize().graphicsLayer {
                            // Only non-current cards shrink and shift; the sign is clamped, so
                            // display 7 with active 4 moves by one full shift just like display 5.
                            if (!isCurrent) {
                                scaleX = inactiveScale
                                scaleY = inactiveScale
                                translationX = neighbourShiftPx * pageDirection * (displayIndex - activeDisplayIndex).coerceIn(-1, 1)
                            }
                        },
                    )
                }
            }
        }

        // Fires `onReachedEnd` at most once per list size.
        val reachedEndFired = remember(games.size) { mutableStateOf(false) }
        // Clamped the same way as initialPage, so an index past the end targets the last page.
        val targetDisplayIndex = toDisplayIndex(activeIndex.coerceIn(0, games.lastIndex.coerceAtLeast(0)))
        val lastDisplayIndex = displayedGames.lastIndex
        // Remembered without keys, so one profile serves the whole lifetime of this composition.
        val profile = remember {
            BrowseMotionProfile(BrowseAnchor.CentreOnFocus, BrowseTeleportUnit.Items, exactPage = true)
        }
        val interactionSource = pagerState.interactionSource
        // Step size is page size plus spacing; it is null until layout gives a positive step, so
        // the camera cannot divide by zero.
        val binding = BrowseCameraBinding(
            { direction: BrowseStepDirection -> browseCameraDirectionSign(direction, browseStepProfile()) },
            {
                (pagerState.layoutInfo.pageSize + pagerState.layoutInfo.pageSpacing).toFloat()
                    .takeIf { it > 0f }
            },
            { carouselHoldRates(BrowseMotionTuning.DEFAULT) },
            { offsetPx: Float ->
                val step = (pagerState.layoutInfo.pageSize + pagerState.layoutInfo.pageSpacing).toFloat()
                // Adds the pixel offset as a page fraction to the current position: page 3,
                // fraction 0.2, 160 px with a 200 px step gives position 3 plus 1.0, and the
                // result is clamped to valid pages.
                browsePageKeylineIndex(
                    pagerState.currentPage,
                    pagerState.currentPageOffsetFraction + if (step > 0f) offsetPx / step else 0f,
                ).coerceIn(0, displayedGames.lastIndex.coerceAtLeast(0))
            },
            { displayIndex: Int ->
                userScrolling.value = false
                // Commits arrive as display indices and are mapped back before selection; clearing
                // userScrolling stops the settle collector from also reporting the page.
                onGameSelected(toOriginalIndex(displayIndex))
            },
            { soundManager.playBrowseEdgeBump() },
            {
                // Derived from the live page and fraction, so it follows a drag frame by frame.
                carouselTouchPosition(
                    pagerState.currentPage,
                    pagerState.currentPageOffsetFraction,
                    displayedGames.lastIndex,
                )
            },
            playTick = soundManager::playBrowseTickIfDue,
        )
        // BrowseFollower gets the target, geometry readers and both scroll styles; each scroll
        // lambda clears userScrolling and flags programmaticScroll around the pager call.
        BrowseFollower(
            targetDisplayIndex,
            lastDisplayIndex,
            scrollTarget,
            profile,
            pagerState,
            interactionSource,
            { pagerState.layoutInfo.viewportSize.width.toFloat() },
            {
                // Signed pixels from the current position to the target: target 5, page 3,
                // fraction 0.5 and a 200 px step give 300 px; null before layout.
                val step = (pagerState.layoutInfo.pageSize + pagerState.layoutInfo.pageSpacing).toFloat()
                if (step <= 0f) {
                    null
                } else {
                    (targetDisplayIndex - (pagerState.currentPage + pagerState.currentPageOffsetFraction)) * step
                }
            },
            { pagerState.currentPage },
            { page: Int ->
                userScrolling.value = false
                // Reset in finally so a cancelled animation cannot leave the flag set and block
                // later drag selections.
                programmaticScroll.value = true
                try {
                    pagerState.animateScrollToPage(page)
                } finally {
                    programmaticScroll.value = false
                }
            },
            { page: Int ->
                userScrolling.value = false
                programmaticScroll.value = true
                try {
                    pagerState.scrollToPage(page)
                } finally {
                    programmaticScroll.value = false
                }
            },
            "carousel",
            binding,
            {
                // Skipped while the user drags, so this scroll does not pull the pager back under
                // their finger.
                if (!userScrolling.value) {
                    programmaticScroll.value = true
                    try {
                        pagerState.animateScrollToPage(targetDisplayIndex)
                    } finally {
                        programmaticScroll.value = false
                    }
                }
            },
            { settled: Boolean ->
                if (settled) userScrolling.value = false
            },
        )

        // Re-anchor the pager on the active game when the display order flips.
        LaunchedEffect(useReversedOrder) {
            // Recomputed inside the effect so the mirrored target uses the new order; scrolling
            // jumps without animation.
            val target = toDisplayIndex(activeIndex.coerceIn(0, games.lastIndex.coerceAtLeast(0)))
            if (pagerState.currentPage != target) {
                userScrolling.value = false
                programmaticScroll.value = true
                try {
                    pagerState.scrollToPage(target)
                } finally {
                    programmaticScroll.value = false
                }
            }
        }

        // A page settled by the user's own drag becomes the selection.
        LaunchedEffect(pagerState, games.size) {
            // Collects each settled page but acts only after a user drag, and ignores pages
            // reached by scrolls started in code.
            snapshotFlow { pagerState.settledPage }.collect { page ->
                if (!userScrolling.value || programmaticScroll.value) return@collect
                val index = toOriginalIndex(page)
                // Guards against a page outside the list and against reselecting the game that is
                // already active.
                if (index in games.indices && index != activeIndexState.value) {
                    onGameSelected(index)
                }
            }
        }

        // Fires once the index reaches lastIndex minus maxVisible: with 50 games and maxVisible 10
        // that is index 39; the flag is keyed on list size, so a longer list re-arms it.
        LaunchedEffect(activeIndex, games.size, maxVisible, onReachedEnd) {
            if (onReachedEnd == null || reachedEndFired.value || games.isEmpty()) return@LaunchedEffect
            if (activeIndex >= games.lastIndex - maxVisible) {
                reachedEndFired.value = true
                onReachedEnd()
            }
        }
    }

    // Handles only key-down events; returns true when the key was consumed, including launches
    // that are blocked.
    override fun handleInput(
        keyEvent: ComposeKeyEvent,
        activeIndex: Int,
        games: List<GameTile>,
        onGameSelected: (Int) -> Unit,
        canLaunchGame: Boolean,
        onLaunchGame: (GameTile, Boolean) -> Unit,
        onStartLaunchAnimation: (GameTile, Rect) -> Unit,
        soundManager: SoundManager,
    ): Boolean {
        // Nothing to select, so the key is left for other handlers.
        if (games.isEmpty()) return false
        if (keyEvent.type != KeyEventType.KeyDown) return false
        // A stale index re-anchors the selection instead of stepping from it.
        val safeIndex = games.clampedActiveIndex(activeIndex)
        // The first key after the index went out of range only moves the selection back into
        // range, with a sound, and does not step.
        if (safeIndex != activeIndex) {
            soundManager.playGameNavigationSound()
            onGameSelected(safeIndex)
            return true
        }
        val useReversedOrder = config.usesReversedOrder()
        // Steps use the same profile as browseStepProfile, so key direction matches the camera's
        // sign under reversal.
        browseStepDirection(keyEvent.nativeKeyEvent.keyCode)?.let { direction ->
            stepTo(
                BrowseStepPolicy.step(safeIndex, direction, stepProfile(useReversedOrder), games.size),
                safeIndex,
                onGameSelected,
                soundManager,
            )
            // Consumed even when the step lands on the same index at an edge.
            return true
        }

        return when (keyEvent.nativeKeyEvent.keyCode) {
            KeyEvent.KEYCODE_DPAD_CENTER,
            KeyEvent.KEYCODE_ENTER,
            KeyEvent.KEYCODE_NUMPAD_ENTER,
            KeyEvent.KEYCODE_BUTTON_A,
            -> {
                // Repeats of a held key must not launch.
                if (keyEvent.nativeKeyEvent.repeatCount > 0) return false
                // A blocked launch still consumes the key so it does not reach other handlers.
                if (!canLaunchGame) return true
                val focusedGame = games[safeIndex]
                // Bounds are read from the last placement; without them the game launches directly
                // with no animation.
                val startBounds = cardBoundsFor(focusedGame.id)
                if (startBounds != null) {
                    onStartLaunchAnimation(focusedGame, startBounds)
                } else {
                    onLaunchGame(focusedGame, true)
                }
                true
            }

            else -> false
        }
    }

    // One horizontal profile whose reversed flag follows the display order, shared by key stepping
    // and the camera binding.
    internal fun stepProfile(useReversedOrder: Boolean) =
        BrowseStepProfile(BrowseStepAxis.Horizontal, reversed = useReversedOrder)

    override fun browseStepProfile(): BrowseStepProfile = stepProfile(config.usesReversedOrder())

    private fun stepTo(
        target: Int,
        safeIndex: Int,
        onGameSelected: (Int) -> Unit,
        soundManager: SoundManager,
    ) {
        // When the policy returns the same index, for example at a list edge, neither sound nor
        // selection change happens.
        if (target != safeIndex) {
            soundManager.playGameNavigationSound()
            onGameSelected(target)
        }
    }

    private companion object {
        /**
         * Size at which rememberCardCoordinates starts dropping detached entries.
         */
        private const val MAX_TRACKED_CARD_COORDINATES = 128
    }
}
