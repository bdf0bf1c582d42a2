package com.obnelia.launcher.ui.home.strategies

import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import coil.size.Size
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.home.CoverDecodeSize
import com.obnelia.launcher.ui.home.GameTile
import com.obnelia.launcher.ui.home.GridLayoutConfig
import com.obnelia.launcher.ui.home.HomeLayoutDefaults
import com.obnelia.launcher.ui.home.OutlineViewMode
import com.obnelia.launcher.ui.home.OverlayPainterCache
import com.obnelia.launcher.ui.home.browse.BrowseAnchor
import com.obnelia.launcher.ui.home.browse.BrowseCameraBinding
import com.obnelia.launcher.ui.home.browse.BrowseFollower
import com.obnelia.launcher.ui.home.browse.BrowseMotionProfile
import com.obnelia.launcher.ui.home.browse.BrowseMotionSpec
import com.obnelia.launcher.ui.home.browse.BrowseMotionTuning
import com.obnelia.launcher.ui.home.browse.BrowsePrefetchWindows
import com.obnelia.launcher.ui.home.browse.BrowseScrollTarget
import com.obnelia.launcher.ui.home.browse.BrowseStepAxis
import com.obnelia.launcher.ui.home.browse.BrowseStepDirection
import com.obnelia.launcher.ui.home.browse.BrowseStepPolicy
import com.obnelia.launcher.ui.home.browse.BrowseStepProfile
import com.obnelia.launcher.ui.home.browse.BrowseSupportPipeline
import com.obnelia.launcher.ui.home.browse.BrowseTeleportUnit
import com.obnelia.launcher.ui.home.browse.BrowseViewConfig
import com.obnelia.launcher.ui.home.browse.BrowseViewportItem
import com.obnelia.launcher.ui.home.browse.BrowseViewportItems
import com.obnelia.launcher.ui.home.browse.ProvideBrowseTravelling
import com.obnelia.launcher.ui.home.browse.asBrowseViewportItems
import com.obnelia.launcher.ui.home.browse.browseCameraDirectionSign
import com.obnelia.launcher.ui.home.browse.browseCentreKeylineOffsetPx
import com.obnelia.launcher.ui.home.browse.browseGridRowPitchPx
import com.obnelia.launcher.ui.home.browse.browseGridRowToTileIndex
import com.obnelia.launcher.ui.home.browse.browseKeylineIndex
import com.obnelia.launcher.ui.home.browse.browsePaneTravelAlpha
import com.obnelia.launcher.ui.home.browse.browseStepDirection
import com.obnelia.launcher.ui.home.browse.browseVerticalViewportItems
import com.obnelia.launcher.ui.home.browse.gridHoldRates
import com.obnelia.launcher.ui.home.browse.isEmpty
import com.obnelia.launcher.ui.home.browse.nearestIndexToViewportCentre
import com.obnelia.launcher.ui.home.browse.playBrowseEdgeBump
import com.obnelia.launcher.ui.home.browse.rememberBrowseMediaSettle
import com.obnelia.launcher.ui.home.gridColumnsForCardSize
import com.obnelia.launcher.ui.home.overlayContentPadding
import com.obnelia.launcher.ui.home.panemedia.PaneMediaLayers
import com.obnelia.launcher.ui.home.panemedia.paneCenterpieceDecodeSize
import com.obnelia.launcher.ui.home.panemedia.paneLogoDecodeSize
import com.obnelia.launcher.ui.home.panemedia.paneWillPlayVideo
import com.obnelia.launcher.ui.util.unclippedBoundsInRoot
import kotlin.math.ceil
import kotlin.math.roundToInt
import kotlinx.coroutines.flow.first

/**
 * [GameViewStrategy] for the flexible grid layout: direction-keyed instant-step selection with the
 * shared edge-bump, and the launch path.
 */
class FlexibleGridViewStrategy(
    private val config: GridLayoutConfig,
    private val overlayCache: OverlayPainterCache = OverlayPainterCache(),
) : GameViewStrategy {
    @Composable
    override fun Content(
        games: List<GameTile>,
        activeIndex: Int,
        scrollTarget: BrowseScrollTarget,
        detailKey: String?,
        onGameSelected: (Int) -> Unit,
        onGameClicked: (Int) -> Unit,
        onGameLongPressed: (GameTile, Rect) -> Unit,
        canLaunchGame: Boolean,
        isWindowActive: Boolean,
        onLaunchGame: (GameTile, Boolean) -> Unit,
        onStartLaunchAnimation: (GameTile, Rect) -> Unit,
        modifier: Modifier,
        onOverlaysReady: (() -> Unit)?,
        layoutRevision: Int,
        overlayBottomPaddingDp: Float,
        overlayTopPaddingDp: Float,
    ) {
        // Recorded during composition so getActiveCardBounds can find the active card after
        // layout.
        activeGameId = games.getOrNull(activeIndex)?.id
        activeCardCornerRadiusDp = gridCardCornerRadiusDp(config.cardSizeDp)
        val context = LocalContext.current
        val density = LocalDensity.current
        val soundManager = LocalSoundManager.current

        val screenWidthDp = LocalConfiguration.current.screenWidthDp
        val cardSizeDp = config.cardSizeDp
        val screenHorizontalPadding = HomeLayoutDefaults.screenHorizontalPadding
        val detailPaneMode = config.detailPaneMode
        // The grid gets 60% of the screen width when the detail pane is visible, minus the
        // horizontal padding on both sides. For example, 960dp with the pane visible gives 576dp
        // less twice the padding.
        val columns =
            flexibleGridColumnsCount(
                availableWidthDp =
                    screenWidthDp * (if (detailPaneMode.isVisible()) 0.6f else 1f) -
                        screenHorizontalPadding.value * 2,
                cardSizeDp = cardSizeDp,
                itemSpacingDp = GRID_ITEM_SPACING_DP,
            )
        // The first visible item is derived from the active index and column count, so the grid
        // opens on the active row.
        val gridState = rememberLazyGridState(
            initialFirstVisibleItemIndex = initialGridScrollRowStart(activeIndex, columns, games.lastIndex)
        )

        val gridItemSpacing = GRID_ITEM_SPACING_DP.dp
        val gridItemSpacingPx = with(density) { gridItemSpacing.toPx() }.roundToInt()
        val gridOverlayBottomPaddingPx =
            with(density) { overlayBottomPaddingDp.dp.toPx() }.roundToInt()
        val gridOverlayTopPaddingPx =
            with(density) { overlayTopPaddingDp.dp.toPx() }.roundToInt()
        // handleInput and browseStepProfile run outside composition and read this field. Writing
        // it in a SideEffect means they only see a column count from a composition that was
        // committed.
        SideEffect {
            currentColumnsCount = columns
        }
        var overlaysReadyNotified by remember { mutableStateOf(false) }

        var cardWidth = with(LocalDensity.current) { config.cardSizeDp.dp.toPx() }
        // A width-to-height ratio of about 2:3 gives portrait cards. For example, 120px wide gives
        // 180px tall.
        var cardHeight = cardWidth / 0.6666667f

        val cardCornerRadius = gridCardCornerRadiusDp(config.cardSizeDp).dp
        val cardSizePxInt = IntSize(cardWidth.roundToInt(), cardHeight.roundToInt())
        val showCardOutline = config.showCardOutline

        val viewConfig =
            BrowseViewConfig(
                mode = OutlineViewMode.Grid,
                cardDecode = CoverDecodeSize.grid,
                cornerRadius = cardCornerRadius,
                cardPx = cardSizePxInt,
                showCardOutline = showCardOutline,
                prefetchWindows = BrowsePrefetchWindows.grid(columns),
                detailCoverDecode = CoverDecodeSize.large.takeIf { detailPaneMode.isVisible() && config.paneShowCover },
                paneLogoDecode = paneLogoDecodeSize(density.density).takeIf { detailPaneMode.isVisible() && config.paneShowLogo },
                paneCenterDecode = paneCenterpieceDecodeSize.takeIf { detailPaneMode.isVisible() && config.paneShowScreenshotVideo },
                cellWidthDp = config.cardSizeDp,
                layoutRevision = layoutRevision,
            )
        val handles =
            BrowseSupportPipeline(
                games = games,
                activeIndex = activeIndex,
                viewConfig = viewConfig,
                overlayCache = overlayCache,
                viewportFirstItemIndex = { gridState.firstVisibleItemIndex },
            )

        // Reports readiness once when there is no card to lay out for the active index.
        LaunchedEffect(activeIndex, games.size) {
            // With no card at the active index, the grid may never lay out the active card.
            // Readiness is reported here instead.
            if (!overlaysReadyNotified && games.getOrNull(activeIndex) == null) {
                overlaysReadyNotified = true
                onOverlaysReady?.invoke()
            }
        }
        // Reports readiness once the grid has laid out its first items.
        LaunchedEffect(gridState) {
            // This suspends until the first layout pass produces visible items. The shared flag
            // keeps onOverlaysReady to a single call across both effects.
            snapshotFlow { gridState.layoutInfo.visibleItemsInfo.isNotEmpty() }.first { it }
            if (!overlaysReadyNotified) {
                overlaysReadyNotified = true
                onOverlaysReady?.invoke()
            }
        }

        // Clamping to at least 1 keeps every index / rowStride division below safe from a zero
        // column count.
        val rowStride = columns.coerceAtLeast(1)
        var gridTravelling by remember { mutableStateOf(false) }
        val maxIndex = games.lastIndex
        val motionProfile =
            remember(rowStride) {
                BrowseMotionProfile(
                    anchor = BrowseAnchor.KeepVisibleWithPadding,
                    teleportUnit = BrowseTeleportUnit.Rows,
                    rowStride = rowStride,
                )
            }

        // Pointer targeting uses a keyline at the centre of the viewport inset by the overlay
        // paddings. The pointer offset is added to it, and the hit row is mapped back to a tile
        // index relative to the active one.
        val cameraBinding =
            BrowseCameraBinding(
                sign = { direction: BrowseStepDirection ->
                    browseCameraDirectionSign(direction, browseStepProfile())
                },
                pitch = {
                    browseGridRowPitchPx(browseVerticalViewportItems(gridState.layoutInfo), gridItemSpacingPx)
                },
                holdRates = { BrowseMotionTuning.DEFAULT.gridHoldRates() },
                targetForPointer = { pointer: Float ->
                    val layoutInfo = gridState.layoutInfo
                    val items = browseVerticalViewportItems(layoutInfo)
                    browseKeylineIndex(
                        browseCentreKeylineOffsetPx(
                            layoutInfo.viewportStartOffset + gridOverlayTopPaddingPx,
                            layoutInfo.viewportEndOffset - gridOverlayBottomPaddingPx,
                        ) + pointer,
                        items,
                    )?.let { row -> browseGridRowToTileIndex(row, activeIndex, rowStride, games.lastIndex) }
                },
                commit = { index -> onGameSelected(index) },
                edgeBump = { playBrowseEdgeBump(soundManager) },
                onTravellingChange = { gridTravelling = it },
                keyCommit = soundManager::playBrowseCrossingSound,
            )
        // Scroll delta that brings the active row fully into view, or an estimate when it is off-screen.
        val exitKeyTarget: () -> Float? = {
            val layoutInfo = gridState.layoutInfo
            val items = browseVerticalViewportItems(layoutInfo)
            val targetRowStart = activeIndex.coerceIn(0, games.lastIndex) / rowStride * rowStride
            val scaleMarginPx = flexibleGridActiveCardScaleMarginPx(config.animateActiveCard, items)
            flexibleGridRowScrollDeltaToFullyVisible(
                targetRowStartIndex = targetRowStart,
                columns = rowStride,
                visibleItems = items,
                viewportStartOffset = layoutInfo.viewportStartOffset + gridOverlayTopPaddingPx,
                viewportEndOffset = layoutInfo.viewportEndOffset - gridOverlayBottomPaddingPx,
                viewportPaddingPx = scaleMarginPx,
            ) ?: flexibleGridOffscreenRowScrollDelta(targetRowStart, rowStride, items, gridItemSpacingPx)
        }
        val exitViewportHeight: () -> Float = {
            (gridState.layoutInfo.viewportEndOffset - gridState.layoutInfo.viewportStartOffset).toFloat()
        }
        // This is the index nearest the raw viewport centre, without the overlay insets.
        val exitSettledIndex: () -> Int = {
            val info = gridState.layoutInfo
            nearestIndexToViewportCentre(info.viewportStartOffset, info.viewportEndOffset, browseVerticalViewportItems(info))
        }
        BrowseFollower(
            activeIndex = activeIndex,
            maxIndex = maxIndex,
            scrollTarget = scrollTarget,
            profile = motionProfile,
            listState = gridState,
            gestureInteractionSource = gridState.interactionSource,
            viewportHeight = exitViewportHeight,
            keyRowScrollTarget = exitKeyTarget,
            settledIndex = exitSettledIndex,
            scrollToIndex = { index -> gridState.scrollToItem(index / rowStride * rowStride) },
            animateToIndex = { index -> gridState.animateScrollToItem(index / rowStride * rowStride) },
            stepPolicy = "grid",
            cameraBinding = cameraBinding,
        )
        val mediaLayers =
            PaneMediaLayers(
                showCover = config.paneShowCover,
                showScreenshotVideo = config.paneShowScreenshotVideo,
                showLogo = config.paneShowLogo,
            )
        // Eligibility follows the active index, while the pane shows the settled tile.
        val paneVideoEligible =
            paneWillPlayVideo(mediaLayers, games.getOrNull(activeIndex)?.videoUri, detailPaneMode.isVisible())
        // Hold the pane media on the settled card while browsing travels.
        val paneSettle =
            rememberBrowseMediaSettle(activeIndex.coerceIn(0, games.lastIndex), paneVideoEligible, gridTravelling)
        val detailPaneGameTile =
            if (detailPaneMode.isVisible() && games.isNotEmpty())
                // The settled index is clamped again because the list may have shrunk since it was
                // recorded.
                games[paneSettle.settledIndex.coerceIn(0, games.lastIndex)]
            else null
        // The pane fades while browsing travels and returns once settled. Fade-out and fade-in
        // each use their own duration.
        val gridDetailPaneAlpha by animateFloatAsState(
            targetValue = browsePaneTravelAlpha(paneSettle.travelling, motion),
            animationSpec =
                tween(
                    durationMillis =
                        if (paneSettle.travelling) motion.paneFadeOutMs
                        else motion.paneFadeInMs,
                ),
            label = "gridDetailPaneTravelAlpha",
        )
        val gridOverlayTopPadding =
            overlayContentPadding(overlayTopPaddingDp, GRID_CONTENT_TOP_PADDING_DP.dp)
        val gridOverlayBottomPadding =
            overlayContentPadding(overlayBottomPaddingDp, GRID_CONTENT_BOTTOM_PADDING_DP.dp)
        val gridDetailPaneInnerGap =
            dimensionResource(R.dimen.grid_detail_pane_inner_horizontal_gap)
        ProvideBrowseTravelling {

        GridDetailContent(
            modifier = modifier,
            detailPaneMode = detailPaneMode,
            detailPaneGameTile = detailPaneGameTile,
            isWindowActive = isWindowActive,
            mediaLayers = mediaLayers,
            paneSettle = paneSettle,
            gridDetailPaneInnerGap = gridDetailPaneInnerGap,
            gridOverlayTopPadding = gridOverlayTopPadding,
            gridOverlayBottomPadding = gridOverlayBottomPadding,
            gridDetailPaneAlpha = gridDetailPaneAlpha,
            cardSizeDp = cardSizeDp,
            gridItemSpacingDp = GRID_ITEM_SPACING_DP,
            overlayBottomPaddingDp = overlayBottomPaddingDp,
            state = gridState,
            games = games,
            activeIndex = activeIndex,
            detailKey = detailKey,
            columnCount = columns,
            canLaunchGame = canLaunchGame,
            onStartLaunchAnimation = onStartLaunchAnimation,
            onLaunchGame = onLaunchGame,
            soundManager = soundManager,
            onGameClicked = onGameClicked,
            onGameLongPressed = onGameLongPressed,
            handles = handles,
        )

        }
    }

    /**
     * Null when the active card has no recorded coordinates or they have detached.
     */
    override fun getActiveCardBounds(): Rect? = cardBoundsFor(activeGameId)
    override fun getActiveCardCornerRadiusDp(): Float? = activeCardCornerRadiusDp
    override fun getActiveCardSpinRotationDeg(): Float? = activeCardSpinRotation?.invoke()
    override fun getActiveCardCoverDecodeSize(): Size = CoverDecodeSize.grid

    /**
     * Used by key handling until the first composition commits a real column count.
     */
    private var currentColumnsCount = 4

    internal fun flexibleGridColumnsCount(
        availableWidthDp: Float,
        cardSizeDp: Float,
        itemSpacingDp: Float,
    ): Int = gridColumnsForCardSize(availableWidthDp, cardSizeDp, itemSpacingDp)

    override fun handleInput(
        keyEvent: KeyEvent,
        activeIndex: Int,
        games: List<GameTile>,
        onGameSelected: (Int) -> Unit,
        canLaunchGame: Boolean,
        onLaunchGame: (GameTile, Boolean) -> Unit,
        onStartLaunchAnimation: (GameTile, Rect) -> Unit,
        soundManager: SoundManager,
    ): Boolean {
        // Only KeyDown is handled. Key-up events and any key on an empty list return false.
        if (games.isEmpty() || keyEvent.type != KeyEventType.KeyDown) return false
        val safeIndex = clampedActiveIndex(games, activeIndex)
        // An out-of-range index is corrected first, and that correction consumes the key. The same
        // press therefore never also moves or launches.
        if (safeIndex != activeIndex) {
            soundManager.playGameNavigationSound()
            onGameSelected(safeIndex)
            return true
        }
        // These are the columns from the last committed composition, so stepping matches the grid
        // on screen.
        val columns = currentColumnsCount
        val instantStepDirection = browseStepDirection(keyEvent.nativeKeyEvent.keyCode)
        // Direction keys are always consumed, even when the step lands on the current index at an
        // edge.
        if (instantStepDirection != null) {
            stepTo(
                target = BrowseStepPolicy.step(safeIndex, instantStepDirection, stepProfile(columns), games.size),
                safeIndex = safeIndex,
                onGameSelected = onGameSelected,
                soundManager = soundManager,
            )
            return true
        }
        val keyCode = keyEvent.nativeKeyEvent.keyCode
        val isActivateKey =
            keyCode == AndroidKeyEvent.KEYCODE_DPAD_CENTER ||
                keyCode == AndroidKeyEvent.KEYCODE_ENTER ||
                keyCode == AndroidKeyEvent.KEYCODE_BUTTON_A ||
                keyCode == AndroidKeyEvent.KEYCODE_NUMPAD_ENTER
        if (!isActivateKey) return false
        // A held activate key must not launch again. Repeats fall through unconsumed.
        if (keyEvent.nativeKeyEvent.repeatCount > 0) return false
        // The key is still consumed when launching is not allowed, so it does not reach other
        // handlers.
        if (!canLaunchGame) return true
        val game = games[safeIndex]
        val bounds = cardBoundsFor(game.id)
        // The animated launch needs the card's on-screen bounds. Without attached coordinates, the
        // game launches directly.
        if (bounds != null) {
            onStartLaunchAnimation(game, bounds)
        } else {
            onLaunchGame(game, true)
        }
        return true
    }

    /**
     * Built from the last committed column count, so camera direction signs match handleInput's
     * stepping.
     */
    override fun browseStepProfile(): BrowseStepProfile = stepProfile(currentColumnsCount)

    /** The flexible grid's instant-step profile: a column-stride axis. */
    internal fun stepProfile(columns: Int): BrowseStepProfile =
        BrowseStepProfile(axis = BrowseStepAxis.Grid, rowStride = columns.coerceAtLeast(1))

    /** Commits a step: plays the navigation sound and selects the target when it differs. */
    private fun stepTo(
        target: Int,
        safeIndex: Int,
        onGameSelected: (Int) -> Unit,
        soundManager: SoundManager,
    ) {
        // When the target equals the current index, there is no sound and no selection callback.
        if (target != safeIndex) {
            soundManager.playGameNavigationSound()
            onGameSelected(target)
        }
    }

    private var activeGameId: String? = null
    private var activeCardCornerRadiusDp: Float? = null
    private val cardCoordinates = HashMap<String, LayoutCoordinates>()

    /** Supplies the active card's spin rotation in degrees, when one is running. */
    private var activeCardSpinRotation: (() -> Float)? = null

    /** Resolves a card's unclipped root bounds only if its coordinates are still attached. */
    private fun cardBoundsFor(gameId: String?): Rect? =
        gameId
            ?.let { cardCoordinates[it] }
            ?.takeIf { it.isAttached }
            ?.unclippedBoundsInRoot()

    private fun rememberCardCoordinates(gameId: String, coordinates: LayoutCoordinates) {
        if (cardCoordinates.size > MAX_TRACKED_CARD_COORDINATES) {
            cardCoordinates.entries.removeAll { !it.value.isAttached }
        }
        cardCoordinates[gameId] = coordinates
    }

    private companion object {
        const val MAX_TRACKED_CARD_COORDINATES = 128
        const val GRID_ITEM_SPACING_DP = 16f
        const val GRID_CONTENT_TOP_PADDING_DP = 8f
        const val GRID_CONTENT_BOTTOM_PADDING_DP = 16f
        const val GRID_OVERLAY_BOTTOM_PADDING_EXTRA_DP = 16f
        const val GRID_ACTIVE_CARD_MARGIN_EXTRA_BASE_PX = 2f
        const val GRID_ACTIVE_CARD_MARGIN_EXTRA_FRACTION = 0.005f

        val motion: BrowseMotionSpec
            get() = BrowseMotionTuning.DEFAULT
    }

    /**
     * Only vertical geometry is kept. An item's row comes from its index, not its horizontal
     * position.
     */
    internal data class GridViewportItem(
        val index: Int,
        val offsetY: Int,
        val sizeY: Int,
    )

    /**
     * Adapts the list form to BrowseViewportItems so both overloads share one implementation.
     */
    private fun List<GridViewportItem>.asViewportItems(): BrowseViewportItems =
        map { BrowseViewportItem(it.index, it.offsetY, it.sizeY) }.asBrowseViewportItems()

    // List-based entry points; they delegate to the BrowseViewportItems overloads.

    internal fun flexibleGridRowScrollDeltaToFullyVisible(
        targetRowStartIndex: Int,
        columns: Int,
        visibleItems: List<GridViewportItem>,
        viewportStartOffset: Int,
        viewportEndOffset: Int,
        viewportPaddingPx: Int = 0,
    ): Float? =
        flexibleGridRowScrollDeltaToFullyVisible(
            targetRowStartIndex = targetRowStartIndex,
            columns = columns,
            visibleItems = visibleItems.asViewportItems(),
            viewportStartOffset = viewportStartOffset,
            viewportEndOffset = viewportEndOffset,
            viewportPaddingPx = viewportPaddingPx,
        )

    /**
     * Scroll delta that makes the target row fully visible inside the padded viewport, 0 when it
     * already is, or null when no item of the row is laid out. The padding is ignored when it
     * would leave no room.
     */
    internal fun flexibleGridRowScrollDeltaToFullyVisible(
        targetRowStartIndex: Int,
        columns: Int,
        visibleItems: BrowseViewportItems,
        viewportStartOffset: Int,
        viewportEndOffset: Int,
        viewportPaddingPx: Int = 0,
    ): Float? {
        // Zero or negative columns cannot define rows, so there is no delta.
        if (columns <= 0) return null
        var rowTop = Int.MAX_VALUE
        var rowBottom = Int.MIN_VALUE
        for (i in 0 until visibleItems.count) {
            // Integer division snaps an item index to the start of its row. For example, index 10
            // with 4 columns gives row start 8.
            if (visibleItems.indexAt(i) / columns * columns == targetRowStartIndex) {
                val offset = visibleItems.offsetPxAt(i)
                rowTop = minOf(rowTop, offset)
                rowBottom = maxOf(rowBottom, offset + visibleItems.sizePxAt(i))
            }
        }
        // No laid-out item belongs to the target row, so its position is unknown.
        if (rowTop == Int.MAX_VALUE) return null
        val padding = viewportPaddingPx.coerceAtLeast(0)
        val paddedStart = viewportStartOffset + padding
        val paddedEnd = viewportEndOffset - padding
        // When the padding on both sides would close the viewport, the raw bounds are used
        // instead, so a row can still be brought into view.
        val usePadding = paddedEnd > paddedStart
        val start = if (usePadding) paddedStart else viewportStartOffset
        val end = if (usePadding) paddedEnd else viewportEndOffset
        // Top is checked before bottom, so a row taller than the viewport is aligned to its top. A
        // negative delta scrolls back. For example, with viewport 0..1000, padding 20 and a row at
        // 990..1200, the result is 1200 - 980 = 220.
        if (rowTop < start) return (rowTop - start).toFloat()
        if (rowBottom > end) return (rowBottom - end).toFloat()
        return 0f
    }

    internal fun flexibleGridActiveCardScaleMarginPx(
        animateActiveCard: Boolean,
        visibleItems: List<GridViewportItem>,
    ): Int = flexibleGridActiveCardScaleMarginPx(animateActiveCard, visibleItems.asViewportItems())

    /** Extra viewport margin so the scaled-up active card is not clipped. */
    internal fun flexibleGridActiveCardScaleMarginPx(
        animateActiveCard: Boolean,
        visibleItems: BrowseViewportItems,
    ): Int {
        if (!animateActiveCard || visibleItems.isEmpty()) return 0
        if (motion.gridActiveCardScale <= 1f) return 0
        // The tallest visible item is used so the margin covers whichever card ends up active.
        var maxSizePx = visibleItems.sizePxAt(0)
        for (i in 1 until visibleItems.count) {
            maxSizePx = maxOf(maxSizePx, visibleItems.sizePxAt(i))
        }
        val size = maxSizePx.toFloat()
        // Half of the scale growth on each side, plus 0.5% of the size and 2px of slack, rounded
        // up. For example, scale 1.1 and size 300 gives 15 + 1.5 + 2 = 18.5, so 19px.
        return ceil(
            ((motion.gridActiveCardScale - 1f) * size / 2f +
                (size * GRID_ACTIVE_CARD_MARGIN_EXTRA_FRACTION + GRID_ACTIVE_CARD_MARGIN_EXTRA_BASE_PX)).toDouble()
        ).toInt()
    }

    internal fun flexibleGridOffscreenRowScrollDelta(
        targetRowStartIndex: Int,
        columns: Int,
        visibleItems: List<GridViewportItem>,
        rowSpacingPx: Int = 0,
    ): Float? =
        flexibleGridOffscreenRowScrollDelta(
            targetRowStartIndex = targetRowStartIndex,
            columns = columns,
            visibleItems = visibleItems.asViewportItems(),
            rowSpacingPx = rowSpacingPx,
        )

    /**
     * Estimated scroll delta to a row outside the laid-out rows, using the measured row pitch or,
     * failing that, the largest item size plus the row spacing. Null when the row is within the
     * laid-out range or no pitch can be found.
     */
    internal fun flexibleGridOffscreenRowScrollDelta(
        targetRowStartIndex: Int,
        columns: Int,
        visibleItems: BrowseViewportItems,
        rowSpacingPx: Int = 0,
    ): Float? {
        // Without columns or laid-out items, neither the row range nor the pitch can be measured.
        if (columns <= 0 || visibleItems.isEmpty()) return null
        var firstRowStart = Int.MAX_VALUE
        var lastRowStart = Int.MIN_VALUE
        var firstRowOffset = 0
        var lastRowOffset = 0
        var maxItemSize = 0
        for (i in 0 until visibleItems.count) {
            val rowStart = visibleItems.indexAt(i) / columns * columns
            val offset = visibleItems.offsetPxAt(i)
            if (rowStart < firstRowStart) {
                firstRowStart = rowStart
                firstRowOffset = offset
            } else if (rowStart == firstRowStart) {
                // The smallest offset in a row marks the row's top. Items in the same row may
                // report differing offsets.
                firstRowOffset = minOf(firstRowOffset, offset)
            }
            if (rowStart > lastRowStart) {
                lastRowStart = rowStart
                lastRowOffset = offset
            } else if (rowStart == lastRowStart) {
                lastRowOffset = minOf(lastRowOffset, offset)
            }
            maxItemSize = maxOf(maxItemSize, visibleItems.sizePxAt(i))
        }
        // Rows inside the laid-out range are left to flexibleGridRowScrollDeltaToFullyVisible,
        // which measures them directly.
        if (targetRowStartIndex in firstRowStart..lastRowStart) return null
        // This counts rows between the first and last laid-out rows, not item indices. For
        // example, row starts 8 and 20 with 4 columns are 3 rows apart, and offsets 100 and 1000
        // give a pitch of 900 / 3 = 300.
        val rowSpan = (lastRowStart - firstRowStart) / columns
        val offsetSpan = lastRowOffset - firstRowOffset
        val rowPitch =
            if (rowSpan > 0 && offsetSpan > 0) offsetSpan.toFloat() / rowSpan
            else (maxItemSize + rowSpacingPx.coerceAtLeast(0)).toFloat()
        // A pitch of 0 could only come from zero-sized items with no spacing. It would give no
        // movement, so null is returned.
        if (rowPitch <= 0f) return null
        if (targetRowStartIndex > lastRowStart) {
            // Row distance is taken by integer division before scaling. For example, target 28
            // with last row 20, 4 columns and pitch 300 gives 2 * 300 = 600.
            return (targetRowStartIndex - lastRowStart) / columns * rowPitch
        }
        if (targetRowStartIndex < firstRowStart) {
            // This mirrors the forward case with a negative delta, measured from the first
            // laid-out row.
            return -((firstRowStart - targetRowStartIndex) / columns) * rowPitch
        }
        return null
    }
}
