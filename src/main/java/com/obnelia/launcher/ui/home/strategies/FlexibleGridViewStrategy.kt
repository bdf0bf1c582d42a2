/*
 * Draws the flexible game grid, with an optional detail pane beside it, and turns key presses into
 * selection changes and game launches. Content runs on every composition. It works out the column
 * count, records the active game and the column count in fields, and starts a BrowseFollower that
 * scrolls the LazyGrid toward activeIndex. It then passes everything to FlexibleGridContent.
 * handleInput runs outside composition and reads currentColumnsCount, so its column stride matches
 * the last committed Content until a newer composition commits. Card LayoutCoordinates are stored
 * in cardCoordinates through rememberCardCoordinates and turned into root bounds by cardBoundsFor;
 * the launch path and activeCardBounds both use those bounds. The rest of the file is row-scroll
 * arithmetic and the GridCard, title pill and detail pane composables.
 */
package com.obnelia.launcher.ui.home.strategies

import com.obnelia.launcher.ui.home.panemedia.PaneMetadataCard
import com.obnelia.launcher.ui.home.panemedia.hasEnabledMedia
import com.obnelia.launcher.ui.home.panemedia.toPaneMediaContent
import com.obnelia.launcher.ui.home.panemedia.PaneMediaStack
import androidx.compose.ui.draw.clip
import androidx.compose.foundation.layout.Arrangement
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
import com.obnelia.launcher.ui.home.browse.playBrowseTickIfDue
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
import android.net.Uri
import androidx.compose.animation.core.snap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import com.obnelia.launcher.ui.home.CoverAspectRatioCache
import com.obnelia.launcher.ui.home.GameCardOutlineSpec
import com.obnelia.launcher.ui.home.browse.BrowseCoverProbe
import com.obnelia.launcher.ui.home.browse.LocalBrowseTravelling
import com.obnelia.launcher.ui.home.browse.browseActivationVisual
import com.obnelia.launcher.ui.home.browse.cardWobbleXDegrees
import com.obnelia.launcher.ui.home.browse.cardWobbleYDegrees
import com.obnelia.launcher.ui.home.effectiveTileAspect
import com.obnelia.launcher.ui.home.gameCardOutline
import com.obnelia.launcher.ui.home.gameCardOutlineFrame
import com.obnelia.launcher.ui.home.OUTLINE_SWEEP_DEGREES_PER_SECOND
import com.obnelia.launcher.ui.home.outlineSweepStartNanos
import com.obnelia.launcher.ui.home.rememberGameCardOutline
import com.obnelia.launcher.ui.home.GameTitleText
import com.obnelia.launcher.ui.home.LoadingSlate
import com.obnelia.launcher.ui.home.drawFadedRoundRectOutline
import com.obnelia.launcher.ui.home.rememberOutlineDrawCache
import com.obnelia.launcher.ui.home.OverlayBlurFillImage
import com.obnelia.launcher.ui.home.rememberOverlayRenderState
import com.obnelia.launcher.ui.home.showTilePlaceholderForPendingOverlay
import com.obnelia.launcher.ui.home.rememberCoverDisplayRequest
import com.obnelia.launcher.ui.home.metadata.GameMetadataField
import com.obnelia.launcher.ui.image.AnimatedAsyncImage
import com.obnelia.launcher.ui.image.AnimatedInvalidateCoalescer
import com.obnelia.launcher.ui.util.perspectiveSafeCompositing

/**
 * [GameViewStrategy] for the flexible grid layout: direction-keyed instant-step selection with the
 * shared edge-bump, and the launch path.
 */
class FlexibleGridViewStrategy(
    internal val config: GridLayoutConfig,
    internal val overlayCache: OverlayPainterCache = OverlayPainterCache(),
) : GameViewStrategy {
    /**
     * Runs on every composition. It sizes the grid from the screen width, using 60% of the width
     * when the detail pane is visible. It records the active game id, corner radius and column
     * count for the non-composable members. It binds scrolling and the camera to the grid state,
     * picks the game the detail pane shows while browsing travels, and renders
     * FlexibleGridContent. Most lambdas built here read gridState.layoutInfo when they are called,
     * so they see the current layout rather than the one at composition time.
     */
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
        isLaunchAnimating: Boolean,
        onLaunchGame: (GameTile, Boolean) -> Unit,
        onStartLaunchAnimation: (GameTile, Rect) -> Unit,
        modifier: Modifier,
        onOverlaysReady: (() -> Unit)?,
        layoutRevision: Int,
        overlayTopPaddingDp: Float,
        overlayBottomPaddingDp: Float,
    ) {
        // Rewritten on every composition so that cardBoundsFor(activeGameId) and activeCardBounds
        // follow the current selection. getOrNull gives null when activeIndex is outside games,
        // for example on an empty list; cardBoundsFor then returns null.
        activeGameId = games.getOrNull(activeIndex)?.id
        // Stored for callers of the activeCardCornerRadiusDp property and computed the same way as
        // cardCornerRadius below. For example, a 120dp card gets a 12dp radius.
        activeCardCornerRadiusDp = gridCardCornerRadiusDp(config.cardSizeDp)
        val context = LocalContext.current
        val density = LocalDensity.current
        val soundManager = LocalSoundManager.current

        val screenWidthDp = LocalConfiguration.current.screenWidthDp
        val cardSizeDp = config.cardSizeDp
        val screenHorizontalPadding = HomeLayoutDefaults.screenHorizontalPadding
        val detailPaneMode = config.detailPaneMode
        // The width offered to the column calculation is the grid's share of the screen minus the
        // horizontal screen padding on both sides. With a 1000dp screen and the pane visible, that
        // is 600dp minus two paddings; with the pane hidden, the full 1000dp is used.
        val columns =
            flexibleGridColumnsCount(
                availableWidthDp =
                    screenWidthDp * (if (detailPaneMode.isVisible) GRID_SPLIT_GRID_WIDTH_FRACTION else 1f) -
                        screenHorizontalPadding.value * 2,
                cardSizeDp = cardSizeDp,
                itemSpacingDp = GRID_ITEM_SPACING_DP,
            )
        // The grid starts with the active row at the top, so the first frame already shows the
        // selection. For example, activeIndex 13 with 4 columns starts at item 12. The initial
        // index only matters when the state is first created; later moves go through
        // BrowseFollower.
        val gridState = rememberLazyGridState(
            initialFirstVisibleItemIndex = initialGridScrollRowStart(activeIndex, columns, games.lastIndex)
        )

        val gridItemSpacing = GRID_ITEM_SPACING_DP.dp
        // Rounded to whole pixels because the row pitch, keyline and scroll-delta helpers below
        // all work in Int pixels.
        val gridItemSpacingPx = with(density) { gridItemSpacing.toPx() }.roundToInt()
        // The overlay paddings shrink the usable viewport at each end in the keyline and
        // fully-visible calculations, so the selected row is kept clear of the top and bottom
        // overlays.
        val gridOverlayBottomPaddingPx =
            with(density) { overlayBottomPaddingDp.dp.toPx() }.roundToInt()
        val gridOverlayTopPaddingPx =
            with(density) { overlayTopPaddingDp.dp.toPx() }.roundToInt()
        // Published from SideEffect so that only committed compositions change the stride used by
        // handleInput and browseStepProfile. Until the first commit, the field keeps its default
        // of 4.
        SideEffect {
            currentColumnsCount = columns
        }
        // Shared guard for the two LaunchedEffects below, so that onOverlaysReady is called at
        // most once while this state is remembered, whichever effect gets there first.
        var overlaysReadyNotified by remember { mutableStateOf(false) }

        // The card height is the width divided by two thirds, which is 1.5 times the width. A
        // 120dp card at density 2 is therefore 240 × 360 px, and cardSizePxInt holds those rounded
        // values.
        var cardWidth = with(LocalDensity.current) { config.cardSizeDp.dp.toPx() }
        var cardHeight = cardWidth / 0.6666667f

        val cardCornerRadius = gridCardCornerRadiusDp(config.cardSizeDp).dp
        val cardSizePxInt = IntSize(cardWidth.roundToInt(), cardHeight.roundToInt())
        val showCardOutline = config.showCardOutline

        // The three pane decode sizes come out of takeIf, so each is null unless the detail pane
        // is visible and that pane layer is switched on in config. The prefetch window is sized
        // from the current column count.
        val viewConfig =
            BrowseViewConfig(
                viewMode = OutlineViewMode.Grid,
                coverDecodeSize = CoverDecodeSize.Grid,
                cornerRadius = cardCornerRadius,
                referenceCardSize = cardSizePxInt,
                outlineEnabled = showCardOutline,
                window = BrowsePrefetchWindows.grid(columns),
                paneDecodeSize = CoverDecodeSize.Large.takeIf { detailPaneMode.isVisible && config.paneShowCover },
                paneLogoDecodeSize = paneLogoDecodeSize(density.density).takeIf { detailPaneMode.isVisible && config.paneShowLogo },
                paneScreenshotDecodeSize = paneCenterpieceDecodeSize.takeIf { detailPaneMode.isVisible && config.paneShowScreenshotVideo },
                gridCardSizeDp = config.cardSizeDp,
            )
        // The pipeline gets the current games, focus and view config on each composition. Its
        // scroll lambda reads firstVisibleItemIndex only when it is invoked, so it reports the
        // live scroll position rather than the one at composition time.
        val handles =
            BrowseSupportPipeline(
                games = games,
                focusedIndex = activeIndex,
                config = viewConfig,
                overlayCache = overlayCache,
                scroll = { gridState.firstVisibleItemIndex },
            )

        // Reports readiness once when there is no card to lay out for the active index.
        LaunchedEffect(activeIndex, games.size) {
            // Covers the case where no grid item will ever be laid out for the selection, such as
            // an empty games list, so the caller is not left waiting for the layout-based signal
            // below.
            if (!overlaysReadyNotified && games.getOrNull(activeIndex) == null) {
                overlaysReadyNotified = true
                onOverlaysReady?.invoke()
            }
        }
        // Reports readiness once the grid has laid out its first items.
        LaunchedEffect(gridState) {
            // Suspends until the first layout that has at least one visible item; first { it }
            // resumes on the first true value. After that, readiness is reported unless the effect
            // above already did so.
            snapshotFlow { gridState.layoutInfo.visibleItemsInfo.isNotEmpty() }.first { it }
            if (!overlaysReadyNotified) {
                overlaysReadyNotified = true
                onOverlaysReady?.invoke()
            }
        }

        // Never below 1, so every index / rowStride * rowStride row-start calculation below avoids
        // division by zero when the column count comes out as 0.
        val rowStride = columns.coerceAtLeast(1)
        // Set through the camera binding's onTouchOwnershipChanged. It is passed to
        // rememberBrowseMediaSettle so the detail pane can hold its media while the grid is
        // travelling.
        var gridTravelling by remember { mutableStateOf(false) }
        val maxIndex = games.lastIndex
        // Remembered per stride, so the profile object is rebuilt only when the column count
        // changes. The Rows teleport unit and the stride let the follower move in whole rows.
        val motionProfile =
            remember(rowStride) {
                BrowseMotionProfile(
                    anchor = BrowseAnchor.KeepVisibleWithPadding,
                    teleportUnit = BrowseTeleportUnit.Rows,
                    stride = rowStride,
                )
            }

        // Every callback reads gridState.layoutInfo, or the currentColumnsCount field through
        // browseStepProfile, when it is called. keylineIndex finds the row under the centre
        // keyline of the viewport, after removing the overlay paddings and shifting by pointer. It
        // maps that row back to a tile index with browseGridRowToTileIndex, using activeIndex, the
        // stride and the last index, and returns null when no row is found at the keyline.
        val cameraBinding =
            BrowseCameraBinding(
                directionSign = { direction: BrowseStepDirection ->
                    browseCameraDirectionSign(direction, browseStepProfile())
                },
                stepPx = {
                    browseGridRowPitchPx(gridState.layoutInfo.browseVerticalViewportItems(), gridItemSpacingPx)
                },
                holdRates = { BrowseMotionTuning.DEFAULT.gridHoldRates() },
                keylineIndex = { pointer: Float ->
                    val layoutInfo = gridState.layoutInfo
                    val items = layoutInfo.browseVerticalViewportItems()
                    browseKeylineIndex(
                        browseCentreKeylineOffsetPx(
                            layoutInfo.viewportStartOffset + gridOverlayTopPaddingPx,
                            layoutInfo.viewportEndOffset - gridOverlayBottomPaddingPx,
                        ) + pointer,
                        items,
                    )?.let { row -> browseGridRowToTileIndex(row, activeIndex, rowStride, games.lastIndex) }
                },
                onCrossing = { index -> onGameSelected(index) },
                onEdgeReached = { soundManager.playBrowseEdgeBump() },
                onTouchOwnershipChanged = { gridTravelling = it },
                playTick = soundManager::playBrowseTickIfDue,
            )
        // Scroll delta that brings the active row fully into view, or an estimate when it is off-screen.
        val exitKeyTarget: () -> Float? = {
            val layoutInfo = gridState.layoutInfo
            val items = layoutInfo.browseVerticalViewportItems()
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
        // The whole viewport span in pixels. Unlike exitKeyTarget and keylineIndex, it does not
        // subtract the overlay paddings.
        val exitViewportHeight: () -> Float = {
            (gridState.layoutInfo.viewportEndOffset - gridState.layoutInfo.viewportStartOffset).toFloat()
        }
        // Uses the raw viewport start and end, without the overlay paddings, to choose the
        // laid-out item closest to the centre. The follower treats it as the index currently shown
        // on screen.
        val exitSettledIndex: () -> Int? = {
            val info = gridState.layoutInfo
            nearestIndexToViewportCentre(info.viewportStartOffset, info.viewportEndOffset, info.browseVerticalViewportItems())
        }
        // Both arrival paths scroll to the start of the target's row rather than to the item
        // itself, so a row never ends up partly scrolled. For example, index 13 with stride 4
        // scrolls to item 12. errorPx is exitKeyTarget: the exact delta when the active row is
        // laid out, and the row-pitch estimate otherwise.
        BrowseFollower(
            targetIndex = activeIndex,
            lastIndex = maxIndex,
            scrollTarget = scrollTarget,
            profile = motionProfile,
            scrollableState = gridState,
            source = gridState.interactionSource,
            viewportPx = exitViewportHeight,
            errorPx = exitKeyTarget,
            currentContentIndex = exitSettledIndex,
            onInstantArrival = { index -> gridState.scrollToItem(index / rowStride * rowStride) },
            onTeleport = { index -> gridState.animateScrollToItem(index / rowStride * rowStride) },
            probeView = "grid",
            binding = cameraBinding,
        )
        val mediaLayers =
            PaneMediaLayers(
                cover = config.paneShowCover,
                screenshotVideo = config.paneShowScreenshotVideo,
                logo = config.paneShowLogo,
            )
        // Looks at the video of the active game, not the settled game. This makes the settle
        // decision use the game the selection is moving toward.
        val paneVideoEligible =
            paneWillPlayVideo(mediaLayers, games.getOrNull(activeIndex)?.videoUri, detailPaneMode.isVisible)
        // Hold the pane media on the settled card while browsing travels.
        val paneSettle =
            rememberBrowseMediaSettle(activeIndex.coerceIn(0, games.lastIndex.coerceAtLeast(0)), paneVideoEligible, gridTravelling)
        // The pane shows the settled index, clamped into games, so it can lag the selection while
        // travelling. It is null when the pane is hidden or there are no games.
        val detailPaneGameTile =
            if (detailPaneMode.isVisible && games.isNotEmpty())
                games[paneSettle.settledIndex.coerceIn(0, games.lastIndex)]
            else null
        // While travelling, the pane fades toward the travel alpha over paneFadeOutMs. Once
        // settled, it fades back over paneFadeInMs. The duration follows the same flag as the
        // target, so each direction uses its own timing.
        val gridDetailPaneAlpha = animateFloatAsState(
            targetValue = browsePaneTravelAlpha(paneSettle.travelling, motion),
            animationSpec =
                tween(
                    durationMillis =
                        if (paneSettle.travelling) motion.paneFadeOutMs
                        else motion.paneFadeInMs,
                ),
            label = "gridDetailPaneTravelAlpha",
        )
        // overlayContentPadding combines the caller's overlay inset with the grid's own content
        // padding: 8dp at the top and 16dp at the bottom.
        val gridOverlayTopPadding =
            overlayContentPadding(overlayTopPaddingDp.dp, GRID_CONTENT_TOP_PADDING_DP.dp)
        val gridOverlayBottomPadding =
            overlayContentPadding(overlayBottomPaddingDp.dp, GRID_CONTENT_BOTTOM_PADDING_DP.dp)
        val gridDetailPaneInnerGap =
            dimensionResource(R.dimen.grid_detail_pane_inner_horizontal_gap)
        // The grid content is composed inside ProvideBrowseTravelling. GridCard reads
        // LocalBrowseTravelling when it chooses whether the active-card zoom animates.
        ProvideBrowseTravelling {

        // Passes this strategy so the content can reach its caches and card coordinate tracking.
        // isLaunchAnimating becomes suspendCoverSpin, and detailKey becomes animatingGameId.
        FlexibleGridContent(
            modifier = modifier,
            detailPaneMode = detailPaneMode,
            detailGame = detailPaneGameTile,
            strategy = this@FlexibleGridViewStrategy,
            suspendCoverSpin = isLaunchAnimating,
            paneLayers = mediaLayers,
            settle = paneSettle,
            splitInnerGap = gridDetailPaneInnerGap,
            topPaddingDp = gridOverlayTopPadding,
            bottomPaddingDp = gridOverlayBottomPadding,
            paneAlpha = gridDetailPaneAlpha,
            cardSizeDp = cardSizeDp.dp,
            itemSpacing = GRID_ITEM_SPACING_DP.dp,
            overlayBottomInsetDp = overlayBottomPaddingDp.dp,
            gridState = gridState,
            games = games,
            activeIndex = activeIndex,
            animatingGameId = detailKey,
            columnsCount = columns,
            canLaunchGame = canLaunchGame,
            onStartLaunchAnimation = onStartLaunchAnimation,
            onLaunchGame = onLaunchGame,
            soundManager = soundManager,
            onGameClicked = onGameClicked,
            onGameLongPressed = onGameLongPressed,
            browsePipeline = handles,
        )

        }
    }

    /**
     * Computed again on every read from the stored coordinates, so it reflects the card's current
     * position. It is null when there is no active game or its coordinates are detached.
     */
    override val activeCardBounds: Rect? get() = cardBoundsFor(activeGameId)
    /**
     * Calls the stored getter each time it is read, so callers get the rotation at that moment. It
     * is null when no getter is set or the getter returns null.
     */
    override val activeCardSpinRotationDeg: Float? get() = activeCardSpinRotation?.invoke()
    override val activeCardCoverDecodeSize: Size get() = CoverDecodeSize.Grid

    /**
     * Written only by Content's SideEffect and read by handleInput and browseStepProfile. It holds
     * 4 until the first composition commits.
     */
    private var currentColumnsCount = 4

    internal fun flexibleGridColumnsCount(
        availableWidthDp: Float,
        cardSizeDp: Float,
        itemSpacingDp: Float,
    ): Int = gridColumnsForCardSize(availableWidthDp, cardSizeDp, itemSpacingDp)

    /**
     * Handles key events in a fixed order. Non-KeyDown events and an empty list pass through. An
     * out-of-range index is clamped first. Direction keys then step the selection, and activation
     * keys launch the game. It returns true when the key is used, even when nothing changes, and
     * false when the event should pass on.
     */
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
        if (games.isEmpty() || keyEvent.type != KeyEventType.KeyDown) return false
        // When the clamped index differs from activeIndex, this press is spent on selecting the
        // clamped index, with the navigation sound. The key's own step or launch is not performed.
        val safeIndex = games.clampedActiveIndex(activeIndex)
        if (safeIndex != activeIndex) {
            soundManager.playGameNavigationSound()
            onGameSelected(safeIndex)
            return true
        }
        // The stride comes from the last committed composition, because handleInput has no layout
        // access of its own.
        val columns = currentColumnsCount
        // browseStepDirection returns null for keys that are not directional. Those keys fall
        // through to the activation check below.
        val instantStepDirection = browseStepDirection(keyEvent.nativeKeyEvent.keyCode)
        if (instantStepDirection != null) {
            // BrowseStepPolicy.step computes the target from the stride and the list size. The key
            // is consumed even when the target equals the current index, and stepTo plays no sound
            // in that case.
            stepTo(
                target = BrowseStepPolicy.step(safeIndex, instantStepDirection, stepProfile(columns), games.size),
                safeIndex = safeIndex,
                onGameSelected = onGameSelected,
                soundManager = soundManager,
            )
            return true
        }
        val keyCode = keyEvent.nativeKeyEvent.keyCode
        // The key codes treated as launch requests: D-pad centre, Enter, gamepad A and numpad
        // Enter.
        val isActivateKey =
            keyCode == AndroidKeyEvent.KEYCODE_DPAD_CENTER ||
                keyCode == AndroidKeyEvent.KEYCODE_ENTER ||
                keyCode == AndroidKeyEvent.KEYCODE_BUTTON_A ||
                keyCode == AndroidKeyEvent.KEYCODE_NUMPAD_ENTER
        if (!isActivateKey) return false
        // Repeats from a held activation key pass through unconsumed, so holding the button cannot
        // start a second launch.
        if (keyEvent.nativeKeyEvent.repeatCount > 0) return false
        // The activation key is consumed without launching, so it does not reach other handlers
        // while launching is disallowed.
        if (!canLaunchGame) return true
        val game = games[safeIndex]
        // When the card's bounds are known, the launch animation starts from that on-screen rect.
        // When the card is detached or was never tracked, onLaunchGame is called directly with
        // true.
        val bounds = cardBoundsFor(game.id)
        if (bounds != null) {
            onStartLaunchAnimation(game, bounds)
        } else {
            onLaunchGame(game, true)
        }
        return true
    }

    /**
     * Uses the committed column count, matching the stride handleInput uses for the same key.
     */
    override fun browseStepProfile(): BrowseStepProfile = stepProfile(currentColumnsCount)

    /** The flexible grid's instant-step profile: a column-stride axis. */
    internal fun stepProfile(columns: Int): BrowseStepProfile =
        BrowseStepProfile(axis = BrowseStepAxis.Grid, stride = columns.coerceAtLeast(1))

    /** Commits a step: plays the navigation sound and selects the target when it differs. */
    private fun stepTo(
        target: Int,
        safeIndex: Int,
        onGameSelected: (Int) -> Unit,
        soundManager: SoundManager,
    ) {
        // Stepping onto the same index, for example at an edge, stays silent and does not call
        // onGameSelected.
        if (target != safeIndex) {
            soundManager.playGameNavigationSound()
            onGameSelected(target)
        }
    }

    /**
     * Set on each composition of Content and used as the lookup key for activeCardBounds.
     */
    private var activeGameId: String? = null
    override var activeCardCornerRadiusDp: Float? = null
    /**
     * Maps a game id to the latest LayoutCoordinates reported for its card. It is pruned only in
     * rememberCardCoordinates, so its size depends on how many distinct cards have reported.
     */
    private val cardCoordinates = HashMap<String, LayoutCoordinates>()

    /** Supplies the active card's spin rotation in degrees, when one is running. */
    internal var activeCardSpinRotation: (() -> Float?)? = null

    /** Resolves a card's unclipped root bounds only if its coordinates are still attached. */
    internal fun cardBoundsFor(gameId: String?): Rect? =
        gameId
            ?.let { cardCoordinates[it] }
            ?.takeIf { it.isAttached }
            ?.unclippedBoundsInRoot()

    /**
     * Pruning runs only when the map already holds more than 128 entries, and it removes only
     * detached coordinates. For example, with 130 entries of which 100 are detached, 30 remain
     * before the new entry is added. If most entries are still attached, the map stays above the
     * limit.
     */
    internal fun rememberCardCoordinates(gameId: String, coordinates: LayoutCoordinates) {
        if (cardCoordinates.size > MAX_TRACKED_CARD_COORDINATES) {
            cardCoordinates.entries.removeAll { !it.value.isAttached }
        }
        cardCoordinates[gameId] = coordinates
    }

    /**
     * Pixel and dp constants shared by the row-scroll and active-card margin helpers.
     */
    private companion object {
        const val MAX_TRACKED_CARD_COORDINATES = 128
        const val GRID_ITEM_SPACING_DP = 16f
        const val GRID_CONTENT_TOP_PADDING_DP = 8f
        const val GRID_CONTENT_BOTTOM_PADDING_DP = 16f
        const val GRID_OVERLAY_BOTTOM_PADDING_EXTRA_DP = 16f
        const val GRID_ACTIVE_CARD_MARGIN_EXTRA_BASE_PX = 2f
        const val GRID_ACTIVE_CARD_MARGIN_EXTRA_FRACTION = 0.005f

        /**
         * A getter, so every read returns the current BrowseMotionTuning.DEFAULT rather than a
         * copy taken when the class was loaded.
         */
        val motion: BrowseMotionSpec
            get() = BrowseMotionTuning.DEFAULT
    }

    /**
     * A vertical-only view of a laid-out grid item: its adapter index, its top offset and its
     * height in pixels. The List-based overloads turn these into BrowseViewportItems.
     */
    internal data class GridViewportItem(
        val index: Int,
        val offsetY: Int,
        val sizeY: Int,
    )

    /**
     * Converts each item field for field, in list order, into BrowseViewportItems so the List
     * overloads can delegate to the main implementations.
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
        // A non-positive column count has no row structure, so no delta can be given.
        if (columns <= 0) return null
        // Start from sentinels so the first matching item sets both edges. The row spans from the
        // smallest top offset to the largest offset + size among its laid-out items, which allows
        // for cells of different heights.
        var rowTop = Int.MAX_VALUE
        var rowBottom = Int.MIN_VALUE
        for (i in 0 until visibleItems.count) {
            // Integer division floors each index to its row start. For example, index 13 with 4
            // columns gives 12, so it matches targetRowStartIndex 12.
            if (visibleItems.indexAt(i) / columns * columns == targetRowStartIndex) {
                val offset = visibleItems.offsetPxAt(i)
                rowTop = minOf(rowTop, offset)
                rowBottom = maxOf(rowBottom, offset + visibleItems.sizePxAt(i))
            }
        }
        // rowTop still holding its sentinel means no laid-out item belongs to the target row.
        // Callers then fall back to the offscreen estimate.
        if (rowTop == Int.MAX_VALUE) return null
        val padding = viewportPaddingPx.coerceAtLeast(0)
        val paddedStart = viewportStartOffset + padding
        val paddedEnd = viewportEndOffset - padding
        // The padding is dropped when it would leave no room. For example, a viewport of 0..100
        // with padding 60 gives 60..40, so the unpadded 0..100 is used.
        val usePadding = paddedEnd > paddedStart
        val start = if (usePadding) paddedStart else viewportStartOffset
        val end = if (usePadding) paddedEnd else viewportEndOffset
        // A negative result scrolls back. For example, rowTop 20 with start 50 gives -30. If the
        // row is taller than the window, the top edge is checked first and wins.
        if (rowTop < start) return (rowTop - start).toFloat()
        // A positive result scrolls forward. For example, rowBottom 620 with end 600 gives 20.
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
        // No margin when the active card is not animated or nothing is laid out, so the
        // fully-visible check then uses the bare padded viewport.
        if (!animateActiveCard || visibleItems.isEmpty()) return 0
        // A scale at or below 1 never grows the card past its cell, so no extra margin is needed.
        if (motion.gridActiveCardScale <= 1f) return 0
        // Uses the tallest laid-out item, so the margin covers the largest card that could become
        // active.
        var maxSizePx = visibleItems.sizePxAt(0)
        for (i in 1 until visibleItems.count) {
            maxSizePx = maxOf(maxSizePx, visibleItems.sizePxAt(i))
        }
        val size = maxSizePx.toFloat()
        // Half of the scaled growth on each side, plus 0.5% of the size and 2px, rounded up. For
        // example, if the scale were 1.1 and the size 300, this gives 15 + 1.5 + 2 = 18.5, which
        // becomes 19px.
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
        // No columns or no laid-out items means there are no rows to measure a pitch from.
        if (columns <= 0 || visibleItems.isEmpty()) return null
        // Tracks the lowest and highest laid-out row starts, and for each of them the smallest top
        // offset among its items, so the distance between them reflects row tops.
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
        // The range test is inclusive over row starts. Any target from the first to the last
        // laid-out row gives null here, and the fully-visible helper is expected to handle it.
        if (targetRowStartIndex in firstRowStart..lastRowStart) return null
        // The pitch is measured as the offset distance between the first and last laid-out rows
        // divided by the number of rows between them. For example, rows 8 and 20 with 4 columns
        // span 3 rows; offsets 100 and 700 give a pitch of 200.
        val rowSpan = (lastRowStart - firstRowStart) / columns
        val offsetSpan = lastRowOffset - firstRowOffset
        val rowPitch =
            if (rowSpan > 0 && offsetSpan > 0) offsetSpan.toFloat() / rowSpan
            else (maxItemSize + rowSpacingPx.coerceAtLeast(0)).toFloat()
        // A zero pitch, from zero-height items and zero spacing, leaves nothing to scale the row
        // count by.
        if (rowPitch <= 0f) return null
        if (targetRowStartIndex > lastRowStart) {
            // The distance is counted in rows from the last laid-out row, not from the viewport
            // edge. For example, target 32, last row 20, 4 columns and pitch 200 give 3 × 200 =
            // 600.
            return (targetRowStartIndex - lastRowStart) / columns * rowPitch
        }
        if (targetRowStartIndex < firstRowStart) {
            // The row count is negated as an Int before the multiplication. For example, target 0,
            // first row 8, 4 columns and pitch 200 give -2 × 200 = -400.
            return -((firstRowStart - targetRowStartIndex) / columns) * rowPitch
        }
        return null
    }
}

private const val GRID_REFERENCE_TILE_ASPECT = 2f / 3f

private const val GRID_TILE_CONTENT_TYPE = "game-grid-tile"

/**
 * Title pills on grid cards wrap to at most two lines before they are ellipsized.
 */
private const val GRID_TITLE_MAX_LINES = 2

/**
 * The title line height is the font size times 1.2. For example, 12sp text gets a 14.4sp line
 * height.
 */
private const val GRID_TITLE_LINE_HEIGHT_RATIO = 1.2f

/**
 * Wraps the detail pane in a full-height box with the four given paddings, so the pane fills
 * whatever space remains after the split-view gaps and overlay insets.
 */
@Composable
internal fun GridDetailPaneSlot(
    tile: GameTile,
    overlayCache: OverlayPainterCache,
    overlaysEnabled: Boolean,
    layers: PaneMediaLayers,
    paneHasFocus: Boolean,
    revealedHideOnSelection: Set<GameMetadataField>,
    padStartDp: Dp,
    padEndDp: Dp,
    paddingTopDp: Dp,
    paddingBottomDp: Dp,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier
            .fillMaxHeight()
            .padding(
                start = padStartDp,
                end = padEndDp,
                top = paddingTopDp,
                bottom = paddingBottomDp,
            ),
    ) {
        GridDetailPane(
            tile = tile,
            overlayCache = overlayCache,
            overlaysEnabled = overlaysEnabled,
            layers = layers,
            paneHasFocus = paneHasFocus,
            revealedHideOnSelection = revealedHideOnSelection,
            modifier = Modifier.fillMaxSize(),
        )
    }
}

/**
 * When the detail pane is visible, this share of the screen width is handed to the column
 * calculation in Content.
 */
private const val GRID_SPLIT_GRID_WIDTH_FRACTION = 0.6f

private const val GRID_SPLIT_DETAIL_WIDTH_FRACTION = 1f - GRID_SPLIT_GRID_WIDTH_FRACTION

/**
 * Renders one grid tile. The active card zooms, and while the grid has browse focus it wobbles in
 * X and Y. An animating card draws an outline whose gradient sweeps round. The cover keeps its
 * decoded aspect ratio inside the tile's frame and is drawn under any overlay art. Tiles with no
 * cover URI get an accent-coloured fallback with the title. Bounds are reported from whichever box
 * frames the visible art.
 */
@Composable
internal fun GridCard(
    tile: GameTile,
    isActiveTile: Boolean,
    overlayPainter: Painter?,
    itemAnimating: Boolean,
    suppressSelectionHighlight: Boolean,
    onTileClick: () -> Unit,
    onTileLongPress: () -> Unit,
    onTileBoundsChanged: (LayoutCoordinates) -> Unit,
    pinSelectionChrome: Boolean,
    onSpinGetterUpdated: ((() -> Float)?) -> Unit,
    tileAlpha: Float,
    gridRomBrowseFocused: Boolean,
    gridCornerRadiusDp: Float,
    showMetadataPane: Boolean,
    gridTitleFontSizeSp: Float,
    tileBorderStrokeDp: Float,
) {
    val context = LocalContext.current
    val primaryColor = MaterialTheme.colorScheme.primary
    // The outline is fully opaque only while this item is animating and the highlight is not
    // suppressed; otherwise it is invisible.
    val outlineAlpha =
        if (itemAnimating && !suppressSelectionHighlight) 1f else 0f
    val wobbleActive = isActiveTile && !suppressSelectionHighlight && !pinSelectionChrome &&
        (gridRomBrowseFocused || itemAnimating)
    // Holds the outline sweep angle in degrees, kept within 0 to 360. Because remember sits inside
    // a branch, the state is dropped when the condition turns false and starts again at 0 when it
    // turns true.
    val wobbleXDegrees: State<Float>? =
        if (itemAnimating && !suppressSelectionHighlight) remember { mutableFloatStateOf(0f) } else null
    // The rotation states exist only while the card wobbles with browse focus, so graphicsLayer
    // reads 0 for both axes at all other times.
    val wobbleXState: State<Float>? =
        if (wobbleActive && gridRomBrowseFocused) remember { mutableFloatStateOf(0f) } else null
    val wobbleYState: State<Float>? =
        if (wobbleActive && gridRomBrowseFocused) remember { mutableFloatStateOf(0f) } else null
    // Restarted whenever one of its keys changes. It returns at once when the wobble is inactive,
    // so in that case the sweep angle is not advanced even if the outline is showing.
    LaunchedEffect(wobbleActive, itemAnimating, gridRomBrowseFocused, pinSelectionChrome) {
        if (!wobbleActive) return@LaunchedEffect
        // Drives the outline sweep angle and the card wobble from the shared invalidate tick.
        val sweepOriginNanos = outlineSweepStartNanos(
            nowNanos = System.nanoTime(),
            currentAngleDegrees = (wobbleXDegrees as? MutableFloatState)?.floatValue ?: 0f,
        )
        // Advances once per shared coalescer tick rather than per frame of its own, so many
        // animating cards share one invalidate cadence. The sweep angle wraps at 360 degrees.
        while (true) {
            AnimatedInvalidateCoalescer.shared.awaitTick()
            val elapsedSeconds =
                (System.nanoTime() - sweepOriginNanos) / 1_000_000_000f
            (wobbleXDegrees as? MutableFloatState)?.floatValue =
                (elapsedSeconds * OUTLINE_SWEEP_DEGREES_PER_SECOND) % 360f
            (wobbleXState as? MutableFloatState)?.floatValue = cardWobbleXDegrees(elapsedSeconds)
            (wobbleYState as? MutableFloatState)?.floatValue = cardWobbleYDegrees(elapsedSeconds)
        }
    }
    // Active-card zoom, tuned in [BrowseMotionTuning].
    val motionDefaults = BrowseMotionTuning.DEFAULT
    // Zoom is requested only for the active, unsuppressed card while the grid has browse focus.
    // browseActivationVisual also takes local travelling into account.
    val activeZoomTarget =
        isActiveTile && !suppressSelectionHighlight && gridRomBrowseFocused
    val localBrowseTravelling = LocalBrowseTravelling.current
    val cardScaleVisual = browseActivationVisual(
        activationActive = activeZoomTarget,
        localTravelling = localBrowseTravelling,
        motion = motionDefaults,
    )
    // Animates with a tween when the visual says to animate, and otherwise jumps straight to the
    // target scale.
    val cardScale by animateFloatAsState(
        targetValue = cardScaleVisual.scale,
        animationSpec = if (cardScaleVisual.animated) {
            tween(motionDefaults.gridActiveCardScaleTweenMs)
        } else {
            snap()
        },
        label = "gridItemScale",
    )
    // Colour ints cached per primary colour for the fallback outline drawing, so the draw lambda
    // does not convert colours every frame.
    val a11yPrimaryArgb = remember(primaryColor) { primaryColor.toArgb() }
    val a11yWhiteArgb = remember { Color.White.toArgb() }
    val cardShape = RoundedCornerShape(gridCornerRadiusDp.dp)
    val tileOutlineDrawCache = rememberOutlineDrawCache()
    // clip = false lets the zoomed or rotated card draw past its cell. The zIndex puts the active
    // card above its neighbours so the overlap shows. Rotation is applied only under the same
    // condition as the zoom.
    Box(
        modifier = Modifier
            .aspectRatio(tile.effectiveTileAspect())
            .graphicsLayer {
                scaleX = cardScale
                scaleY = cardScale
                this.alpha = tileAlpha
                clip = false
                if (isActiveTile && !suppressSelectionHighlight && gridRomBrowseFocused) {
                    rotationX = wobbleXState?.value ?: 0f
                    rotationY = wobbleYState?.value ?: 0f
                }
            }
            .zIndex(if (isActiveTile) 1f else 0f)
            .combinedClickable(
                onClick = onTileClick,
                onLongClick = onTileLongPress,
            ),
    ) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center,
        ) {
            // Seed the ratio from CoverAspectRatioCache so the first composition
            // already uses the decoded cover ratio when it is known.
            val coverArtUri = tile.coverArtUri
            // Tiles with a non-blank cover URI take the cover and overlay path. Null or blank URIs
            // take the accent-coloured fallback below.
            if (!coverArtUri.isNullOrBlank()) {
                // Keyed by URI and seeded from CoverAspectRatioCache, so a cover already decoded
                // elsewhere lays out at its real ratio on the first frame. It holds null until a
                // ratio is known.
                val aspectRatioState = remember(coverArtUri) {
                    mutableStateOf(CoverAspectRatioCache.get(coverArtUri))
                }
                // Falls back to the tile's own aspect ratio while the decoded ratio is unknown or
                // not positive.
                val displayForAspect = aspectRatioState.value?.takeIf { it > 0f }
                    ?: tile.aspectRatio
                val overlayRenderState = rememberOverlayRenderState(
                    game = tile,
                    frameAspect = displayForAspect,
                    spinRequested = isActiveTile && !pinSelectionChrome,
                )
                val overlayActive = overlayRenderState.overlayActive
                // True when an overlay is active but its painter has not loaded. In that case the
                // loading slate shows, and the cover and blur fill are drawn at alpha 0.
                val overlayPendingPlaceholder =
                    showTilePlaceholderForPendingOverlay(
                        overlayActive,
                        overlayPainter != null,
                    )
                // Only the active card publishes a spin getter, after commit. Pinned chrome or an
                // inactive spin publishes null.
                if (isActiveTile) {
                    SideEffect {
                        onSpinGetterUpdated(
                            if (
                                !pinSelectionChrome &&
                                overlayRenderState.spinActive
                            ) {
                                { overlayRenderState.spinRotation }
                            } else {
                                null
                            },
                        )
                    }
                }
                val displayPipeline = overlayRenderState.coverModifier
                // Whether the decoded cover ratio is known yet.
                val aspectRatioKnown = aspectRatioState.value != null
                // Passing 0 as frameAspectRatio while the overlay frame is preserved defers the
                // framing to overlayFrameAspectRatio. The outline is enabled only while the item
                // is animating, and it is gated to the active card.
                val cardDefinition = rememberGameCardOutline(
                    GameCardOutlineSpec(
                        coverUri = tile.coverArtUri,
                        overlayUri = tile.overlayUri,
                        overlayMaskUri = tile.overlayMaskUri,
                        overlayActive = overlayActive,
                        overlayRotation = overlayRenderState.overlayRotation,
                        outlineEnabled = itemAnimating,
                        focusGate = isActiveTile,
                        imageLoaded = aspectRatioKnown,
                        frameAspectRatio = if (overlayRenderState.preserveOverlayFrame) {
                            0f
                        } else {
                            displayForAspect
                        },
                        overlayFrameAspectRatio = overlayRenderState.frameAspect,
                        cornerRadius = gridCornerRadiusDp.dp,
                        borderWidthPx = tileBorderStrokeDp,
                        borderAlpha = outlineAlpha,
                    ),
                    wobbleXDegrees,
                )
                // Compares the cover's ratio with the tile's ratio and fills the limiting
                // dimension. For example, a cover of 0.75 against a tile of 0.667 fills the width,
                // with height following from the 0.75 ratio.
                val alignedForOverlay = if (overlayRenderState.preserveOverlayFrame) {
                    Modifier.fillMaxSize()
                } else {
                    Modifier
                        .then(
                            if (displayForAspect >= tile.aspectRatio) {
                                Modifier.fillMaxWidth()
                            } else {
                                Modifier.fillMaxHeight()
                            },
                        )
                        .aspectRatio(displayForAspect)
                }
                // Bounds are reported from the framed cover box, so the launch animation starts
                // from the visible art rather than from the whole cell.
                val zIndexed = alignedForOverlay.gameCardOutlineFrame(cardDefinition)
                    .onGloballyPositioned { coordinates -> onTileBoundsChanged(coordinates) }
                // Cover and overlay share one tree under the outline.
                val tileTitle = tile.title
                Box(modifier = zIndexed) {
                Box(
                    modifier = Modifier
                        .matchParentSize()
                        .gameCardOutline(cardDefinition, cardShape),
                ) {
                if (overlayPendingPlaceholder) {
                    LoadingSlate(modifier = Modifier.matchParentSize())
                }
                Box(
                    modifier = Modifier
                        .matchParentSize()
                        .then(overlayRenderState.contentMaskModifier),
                ) {
                    // The blur fill sits behind the cover when the overlay state asks for one, and
                    // it is hidden while the placeholder shows.
                    if (overlayRenderState.needsBlurFill) {
                        OverlayBlurFillImage(
                            data = Uri.parse(coverArtUri),
                            requestSize = CoverDecodeSize.Grid,
                            modifier = overlayRenderState.blurFillModifier.alpha(
                                if (overlayPendingPlaceholder) 0f
                                else 1f,
                            ),
                        )
                    }
                // The cover is loaded at grid decode size. Only the active card animates its
                // image.
                AnimatedAsyncImage(
                    model = rememberCoverDisplayRequest(
                        context,
                        tile.coverArtUri,
                        CoverDecodeSize.Grid,
                    ),
                    contentDescription = tileTitle,
                    contentScale = ContentScale.Fit,
                    modifier = displayPipeline
                        .alpha(if (overlayPendingPlaceholder) 0f else 1f)
                        ,
                    placeholder = ColorPainter(Color(0x4D1F2933)),
                    animate = isActiveTile,
                    onSuccess = { success ->
                        val img = success.result.drawable
                        val iw = img.intrinsicWidth
                        val ih = img.intrinsicHeight
                        if (iw > 0 && ih > 0) {
                            // The ratio is clamped to 0.4–2.5. For example, a 1000 × 200 image
                            // gives 5, which is clamped to 2.5. The value is written to both the
                            // local state and the shared cache so later compositions start from
                            // it.
                            val ratio = (iw.toFloat() / ih).coerceIn(0.4f, 2.5f)
                            aspectRatioState.value = ratio
                            CoverAspectRatioCache.put(tile.coverArtUri, ratio)
                        }
                        BrowseCoverProbe.onCoverDisplayed(
                            surface = "Grid",
                            uri = tile.coverArtUri,
                            source = success.result.dataSource.name,
                            intrinsicW = iw,
                            intrinsicH = ih,
                        )
                    },
                )
                }
                // The overlay art is drawn only once its painter exists and the overlay is active.
                if (overlayActive && overlayPainter != null) {
                    Image(
                        painter = overlayPainter,
                        contentDescription = stringResource(
                            R.string.overlay_applied_content_description,
                            tile.title,
                        ),
                        modifier = overlayRenderState.overlayModifier,
                        contentScale = ContentScale.FillBounds,
                    )
                }
                }
                // The title pill is aligned to the bottom of the framed cover box, not to the
                // outer cell.
                if (showMetadataPane) {
                    GridCardTitleLabel(
                        tile = tile,
                        titleFontSizeSp = gridTitleFontSizeSp,
                        modifier = Modifier.align(Alignment.BottomCenter),
                    )
                }
                }
            } else {
                // The fallback has no spin, so the active card clears any getter it published
                // before.
                if (isActiveTile) {
                    SideEffect { onSpinGetterUpdated(null) }
                }
                // The outline is drawn after the content so it sits on top of the accent fill, and
                // only while the item animates with a sweep state. graphicsLayer clips the
                // fallback to the card shape.
                val tintFallbackBackground = Modifier
                    .fillMaxSize()
                    .drawWithContent {
                        drawContent()
                        if (itemAnimating && outlineAlpha > 0f && wobbleXDegrees != null) {
                            drawFadedRoundRectOutline(
                                gradientAngle = wobbleXDegrees.value,
                                borderAlpha = outlineAlpha,
                                primaryArgb = a11yPrimaryArgb,
                                whiteArgb = a11yWhiteArgb,
                                borderWidthPx = tileBorderStrokeDp,
                                cornerRadiusPx = gridCornerRadiusDp.dp.toPx(),
                                drawCache = tileOutlineDrawCache,
                            )
                        }
                    }
                    .graphicsLayer {
                        shape = cardShape
                        clip = true
                        perspectiveSafeCompositing(
                            wobbling =
                                isActiveTile && !suppressSelectionHighlight && gridRomBrowseFocused,
                        )
                    }
                    .background(tile.accent)
                    .onGloballyPositioned { coordinates -> onTileBoundsChanged(coordinates) }
                // Shows the title in up to three lines inside the accent fallback, because there
                // is no cover art to identify the game.
                Box(
                    modifier = tintFallbackBackground,
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = tile.title,
                        color = MaterialTheme.colorScheme.onPrimary,
                        style = MaterialTheme.typography.labelSmall,
                        textAlign = TextAlign.Center,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 3,
                        modifier = Modifier.padding(8.dp),
                    )
                }
            }
        }
    }
}

/**
 * The title pill drawn over a card's bottom edge. Its margins, corner and padding come from
 * dimension resources, and it uses a pinned dark substrate with white text.
 */
@Composable
private fun GridCardTitleLabel(
    tile: GameTile,
    titleFontSizeSp: Float,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(
                start = dimensionResource(
                    R.dimen.grid_card_title_pill_margin_horizontal,
                ),
                end = dimensionResource(
                    R.dimen.grid_card_title_pill_margin_horizontal,
                ),
                bottom = dimensionResource(R.dimen.grid_card_title_pill_margin_bottom),
            ),
        contentAlignment = Alignment.BottomCenter,
    ) {
        FocusedGameTitleSurface(
            shape = RoundedCornerShape(
                dimensionResource(R.dimen.grid_card_title_pill_corner_radius),
            ),
            cacheAsTexture = true,
            substrate = FocusedTitleSubstrate.PinnedDark,
        ) {
            GameTitleText(
                title = tile.title,
                isFavorite = tile.isFavorite,
                modifier = Modifier.padding(
                    horizontal = dimensionResource(
                        R.dimen.grid_card_title_pill_padding_horizontal,
                    ),
                    vertical = dimensionResource(
                        R.dimen.grid_card_title_pill_padding_vertical,
                    ),
                ),
                style = MaterialTheme.typography.labelSmall.copy(
                    fontSize = titleFontSizeSp.sp,
                    lineHeight = (titleFontSizeSp * GRID_TITLE_LINE_HEIGHT_RATIO).sp,
                ),
                color = androidx.compose.ui.graphics.Color.White,
                maxLines = GRID_TITLE_MAX_LINES,
                overflow = TextOverflow.Ellipsis,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/**
 * Returns the first index of the row containing activeIndex, after clamping the index into the
 * list and treating a column count below 1 as 1. For example, (13, 4, 20) gives 12, and any call
 * with lastIndex -1 gives 0.
 */
fun initialGridScrollRowStart(activeIndex: Int, columns: Int, lastIndex: Int): Int {
    if (lastIndex < 0) return 0
    val safeColumns = columns.coerceAtLeast(1)
    val safeIndex = activeIndex.coerceIn(0, lastIndex)
    return (safeIndex / safeColumns) * safeColumns
}

/** Corner radius as a tenth of the card size. */
internal fun gridCardCornerRadiusDp(cardSizeDp: Float): Float = cardSizeDp * 0.1f

/**
 * The grid's detail pane: the selected game's media ([PaneMediaStack]) above its metadata card.
 * The media leans only while the pane has focus, and the cover art is the tile's own cover.
 */
@Composable
private fun GridDetailPane(
    tile: GameTile,
    overlayCache: OverlayPainterCache,
    overlaysEnabled: Boolean,
    layers: PaneMediaLayers,
    paneHasFocus: Boolean,
    revealedHideOnSelection: Set<GameMetadataField>,
    modifier: Modifier = Modifier,
) {
    // Media takes all the height left over by the metadata card through weight(1f), with 16dp
    // between them.
    androidx.compose.foundation.layout.Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // The metadata card is always shown. The media stack appears only when at least one media
        // layer is enabled.
        if (layers.hasEnabledMedia()) {
            // Cover spin is suspended when overlays are disabled, and the media spins only while
            // the pane has focus. The cover slot is filled with the tile's own cover, cropped to
            // the given corner.
            PaneMediaStack(
                tile = tile.toPaneMediaContent(),
                layers = layers,
                spinPane = paneHasFocus,
                suspendCoverSpin = !overlaysEnabled,
                coverCorner = 12.dp,
                outlineDebugTag = "Grid",
                modifier = Modifier.weight(1f).fillMaxWidth(),
            ) { coverModifier, _, coverCornerDp, onAspectRatio ->
                coil.compose.AsyncImage(
                    model = tile.coverArtUri,
                    contentDescription = tile.title,
                    contentScale = androidx.compose.ui.layout.ContentScale.Crop,
                    modifier = coverModifier.clip(RoundedCornerShape(coverCornerDp)),
                    onSuccess = { success ->
                        val drawable = success.result.drawable
                        if (drawable.intrinsicHeight > 0) {
                            // Reports the decoded cover ratio to the stack. The height check
                            // avoids dividing by zero for drawables with no intrinsic size.
                            onAspectRatio(drawable.intrinsicWidth.toFloat() / drawable.intrinsicHeight)
                        }
                    },
                )
            }
        }
        // Passes the revealed hide-on-selection fields so the card can show those fields for this
        // tile.
        PaneMetadataCard(tile, revealedHideOnSelection)
    }
}
