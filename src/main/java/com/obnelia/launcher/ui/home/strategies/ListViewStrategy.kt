/*
 * Renders the home screen's list browse mode: a row holding a media pane column and a game list
 * column, ordered by the configured cover side, with key handling for stepping and launching.
 * Content builds a browse config and support pipeline from the list or logo-wheel scroll position,
 * then picks the game the pane shows and its fade from the media settle state, and hands both to
 * the column composables. Content writes the strategy's activeGameId, cardBounds flip flag and
 * corner radius during composition, and activeCardBounds, handleInput and the launch animation
 * read them later. ListCoverArtDisplay draws one cover with overlay, outline, shadow and tilt, or
 * an accent-coloured title card when the tile has no cover URI. The trailing helpers pick the
 * scroll-index source, compute a fractional row position and choose the active row's visual
 * recipe.
 */
package com.obnelia.launcher.ui.home.strategies

import androidx.compose.ui.graphics.toArgb
import android.view.KeyEvent.KEYCODE_BUTTON_A
import android.view.KeyEvent.KEYCODE_DPAD_CENTER
import android.view.KeyEvent.KEYCODE_ENTER
import android.view.KeyEvent.KEYCODE_NUMPAD_ENTER
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import coil.size.Size
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.home.CoverDecodeSize
import com.obnelia.launcher.ui.home.GameTile
import com.obnelia.launcher.ui.home.HomeLayoutDefaults
import com.obnelia.launcher.ui.home.ListCoverSide
import com.obnelia.launcher.ui.home.ListLayoutConfig
import com.obnelia.launcher.ui.home.ListNameDisplay
import com.obnelia.launcher.ui.home.OutlineViewMode
import com.obnelia.launcher.ui.home.OverlayPainterCache
import com.obnelia.launcher.ui.home.effectiveListPaneWidth
import com.obnelia.launcher.ui.home.browse.BrowseMotionTuning
import com.obnelia.launcher.ui.home.browse.BrowsePrefetchWindows
import com.obnelia.launcher.ui.home.browse.BrowseScrollTarget
import com.obnelia.launcher.ui.home.browse.BrowseStepPolicy
import com.obnelia.launcher.ui.home.browse.BrowseStepProfile
import com.obnelia.launcher.ui.home.browse.BrowseSupportPipeline
import com.obnelia.launcher.ui.home.browse.BrowseViewConfig
import com.obnelia.launcher.ui.home.browse.browsePaneTravelAlpha
import com.obnelia.launcher.ui.home.browse.browseStepDirection
import com.obnelia.launcher.ui.home.browse.rememberBrowseMediaSettle
import com.obnelia.launcher.ui.home.browse.rememberBrowseWheelScrollState
import com.obnelia.launcher.ui.home.panemedia.PaneMediaLayers
import com.obnelia.launcher.ui.home.panemedia.hasEnabledMedia
import com.obnelia.launcher.ui.home.panemedia.paneCenterpieceDecodeSize
import com.obnelia.launcher.ui.home.panemedia.paneComposesCover
import com.obnelia.launcher.ui.home.panemedia.paneCoverTreatments
import com.obnelia.launcher.ui.home.panemedia.paneLogoDecodeSize
import com.obnelia.launcher.ui.home.panemedia.paneMediaComposition
import com.obnelia.launcher.ui.home.panemedia.paneWillPlayVideo
import com.obnelia.launcher.ui.home.panemedia.toPaneMediaContent
import kotlin.math.roundToInt
import android.content.Context
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.State
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import coil.compose.AsyncImagePainter
import coil.request.ImageRequest
import com.obnelia.launcher.R
import com.obnelia.launcher.ui.designsystem.style.TextReadability
import com.obnelia.launcher.ui.designsystem.style.readableTextShadow
import com.obnelia.launcher.ui.home.CoverAspectRatioCache
import com.obnelia.launcher.ui.home.GameCardOutlineSpec
import com.obnelia.launcher.ui.home.GameTitleText
import com.obnelia.launcher.ui.home.LoadingSlate
import com.obnelia.launcher.ui.home.OverlayBlurFillImage
import com.obnelia.launcher.ui.home.drawFadedRoundRectOutline
import com.obnelia.launcher.ui.home.effectiveTileAspect
import com.obnelia.launcher.ui.home.gameCardOutline
import com.obnelia.launcher.ui.home.gameCardOutlineFrame
import com.obnelia.launcher.ui.home.rememberCoverDisplayRequest
import com.obnelia.launcher.ui.home.rememberGameCardOutline
import com.obnelia.launcher.ui.home.rememberOutlineDrawCache
import com.obnelia.launcher.ui.home.rememberOverlayRenderState
import com.obnelia.launcher.ui.home.showTilePlaceholderForPendingOverlay
import com.obnelia.launcher.ui.home.browse.BrowseCoverProbe
import com.obnelia.launcher.ui.home.browse.BrowseStepAxis
import com.obnelia.launcher.ui.home.browse.BrowseWheelScrollState
import com.obnelia.launcher.ui.image.AnimatedAsyncImage
import com.obnelia.launcher.ui.theme.AccentStyle
import com.obnelia.launcher.ui.util.perspectiveSafeCompositing

/**
 * Implements GameViewStrategy for the list layout; the mutable fields below carry composition
 * results to the input handler and to callers of the active-card properties.
 */
class ListViewStrategy(
    private val config: ListLayoutConfig = ListLayoutConfig(),
    internal val overlayCache: OverlayPainterCache = OverlayPainterCache(),
    internal val titleWrap: Boolean = false,
) : GameViewStrategy {
    /**
     * Records layout coordinates per game id; cardBoundsFor and flipSourceBoundsFor both read from
     * it, and Content resets its canSourceFlip flag.
     */
    private val cardBounds = ListCardBoundsTracker()
    /**
     * Id of the game at activeIndex as of the last Content composition; null when that index was
     * out of range.
     */
    private var activeGameId: String? = null

    /**
     * Recomputed on each recomposition: builds browse and pane state first, because both column
     * composables and the cover column's state depend on it.
     */
    @Composable
    @Suppress("LongMethod", "CyclomaticComplexMethod")
    override fun Content(
        games: List<GameTile>,
        activeIndex: Int,
        scrollTarget: BrowseScrollTarget,
        selectedId: String?,
        onGameSelected: (Int) -> Unit,
        onGameClicked: (Int) -> Unit,
        onGameLongPressed: (GameTile, Rect) -> Unit,
        isInteractive: Boolean,
        reduceMotion: Boolean,
        onLaunchGame: (GameTile, Boolean) -> Unit,
        onStartLaunchAnimation: (GameTile, Rect) -> Unit,
        modifier: Modifier,
        onNavigationSettled: (() -> Unit)?,
        prefetchCount: Int,
        topInset: Float,
        bottomInset: Float,
    ) {
        // getOrNull turns an out-of-range activeIndex into null instead of throwing.
        activeGameId = games.getOrNull(activeIndex)?.id
        // Cleared on every composition and set again further down only when cover treatments
        // exist, so a pane without composed cover media leaves flipping disabled.
        cardBounds.canSourceFlip = false
        val isLogoWheel = config.nameDisplay == ListNameDisplay.LogoWheel
        // The initial index is clamped to the list: with 10 games and activeIndex 15 it starts at
        // 9; with no games lastIndex is -1, coerced to 0, so the range is 0..0.
        val listState = rememberLazyListState(
            initialFirstVisibleItemIndex = activeIndex.coerceIn(0, games.lastIndex.coerceAtLeast(0)),
        )
        val logoDensity = LocalDensity.current
        val logoDecodeScale = LogoWheelDecodeQuality.scale
        // Keyed on density and scale, so the logo decode size is recomputed only when either
        // changes.
        val logoDecodeSize = remember(logoDensity.density, logoDecodeScale) {
            LogoWheelLogic.logoWheelDecodeSize(
                logoDensity.density,
                logoDecodeScale,
            )
        }
        val soundManager = LocalSoundManager.current
        // Despite the name this holds pixels: the configured screen height in dp converted through
        // the current density.
        val screenHeightDp = with(LocalDensity.current) {
            LocalConfiguration.current.screenHeightDp.dp.toPx()
        }
        // The wheel state is always remembered; it is only used in logo-wheel mode.
        val wheelScrollState = rememberBrowseWheelScrollState(activeIndex).takeIf { isLogoWheel }

        // Corner radius is 12 dp when metadata fields are shown and 18 dp otherwise; the reference
        // card is two-thirds as wide as the screen is tall, e.g. 2400 px gives 1600 x 2400; logo
        // and pane decode sizes stay null unless their layer is in use.
        val browseConfig = BrowseViewConfig(
            viewMode = OutlineViewMode.List,
            coverDecodeSize = CoverDecodeSize.Large,
            cornerRadius = (if (config.metadataFields.isNotEmpty()) 12 else 18).dp,
            referenceCardSize = IntSize(
                (screenHeightDp * 0.6666667f).roundToInt(),
                screenHeightDp.roundToInt(),
            ),
            outlineEnabled = config.showCardOutline,
            window = BrowsePrefetchWindows.list,
            logoDecodeSize = if (isLogoWheel) logoDecodeSize else null,
            paneLogoDecodeSize = if (config.showLogo) paneLogoDecodeSize(logoDensity.density) else null,
            paneScreenshotDecodeSize = if (config.showScreenshotVideo) {
                // Centerpiece decode size is requested only when the screenshot/video layer is
                // enabled.
                paneCenterpieceDecodeSize
            } else {
                null
            },
            totalGameCount = prefetchCount,
        )

        // The pipeline receives a lambda rather than an index, so it reads the current list or
        // wheel position when it needs it.
        val layerState = BrowseSupportPipeline(
            games = games,
            focusedIndex = activeIndex,
            config = browseConfig,
            overlayCache = overlayCache,
            scroll = listBrowseScrollIndex(
                usesLogoWheel = isLogoWheel,
                listState = listState,
                wheelState = wheelScrollState,
            ),
        )

        // Shared flag: the list column receives it as paneFadeIn, and its current value feeds the
        // media settle below, so changes made by the list column reach the pane.
        val paneFadeInFlag = remember { mutableStateOf(false) }

        // Keyed on index and game count, so the callback fires after each change that lands inside
        // the list; with an empty list it never fires.
        LaunchedEffect(activeIndex, games.size) {
            if (activeIndex in games.indices) onNavigationSettled?.invoke()
        }

        // Insets arrive as floats and are applied as dp values.
        Column(
            modifier = modifier
                .fillMaxSize()
                .padding(top = topInset.dp, bottom = bottomInset.dp),
            verticalArrangement = Arrangement.spacedBy(HomeLayoutDefaults.sectionSpacing),
        ) {
            // weight(1f) gives the row all the height left in the column after spacing.
            Row(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                val coverOnLeft = config.coverSide == ListCoverSide.Left
                val paneLayers = PaneMediaLayers(
                    cover = config.showCoverArt,
                    screenshotVideo = config.showScreenshotVideo,
                    logo = config.showLogo,
                )
                val paneWidth = effectiveListPaneWidth(config)
                // Used only to decide whether video will play; the pane itself shows displayGame
                // from the settle state.
                val requestedGame = games.getOrNull(activeIndex)
                val paneWillPlayVideo = paneWillPlayVideo(
                    layers = paneLayers,
                    videoUri = requestedGame?.videoUri,
                    paneVisible = true,
                )
                // The settle state combines the requested index, the video decision and the fade
                // flag, and supplies the index the pane actually shows plus whether it is still
                // travelling.
                val mediaSettle = rememberBrowseMediaSettle(
                    activeIndex,
                    paneWillPlayVideo,
                    paneFadeInFlag.value,
                )
                // Null when the settled index is outside the list, which makes paneContent null
                // further down.
                val displayGame = games.getOrNull(mediaSettle.settledIndex)
                // Cover travel fade: the target alpha follows whether the settle is travelling.
                val coverTravelAlpha = animateFloatAsState(
                    targetValue = browsePaneTravelAlpha(
                        travelling = mediaSettle.travelling,
                        spec = BrowseMotionTuning.DEFAULT,
                    ),
                    animationSpec = tween(
                        durationMillis = if (mediaSettle.travelling) {
                            // Travelling uses the fade-out duration and settling the fade-in
                            // duration, so the animation speed follows the direction of the fade.
                            BrowseMotionTuning.DEFAULT.paneFadeOutMs
                        } else {
                            BrowseMotionTuning.DEFAULT.paneFadeInMs
                        },
                    ),
                    label = "listCoverTravelAlpha",
                )
                // Yields null when there is no game or no enabled media layer; otherwise the
                // game's media is composed for the enabled layers.
                val paneContent = displayGame
                    ?.takeIf { paneLayers.hasEnabledMedia() }
                    ?.toPaneMediaContent()
                    ?.let { paneMediaComposition(it, paneLayers) }
                // SideEffect runs after the composition is applied, clearing the published corner
                // radius whenever the pane does not compose a cover.
                if (!paneComposesCover(paneContent)) {
                    SideEffect { activeCardCornerRadiusDp = null }
                }
                // reduceMotion overrides the configured card animation.
                val cardAnimateEnabled = config.animateActiveCard && !reduceMotion
                val coverTreatments = paneContent?.let {
                    paneCoverTreatments(
                        animateActiveCard = cardAnimateEnabled,
                        outlineEnabled = config.showCardOutline,
                        composition = it,
                    )
                }
                // Whether the current cover may act as the card-flip source.
                if (coverTreatments != null) {
                    cardBounds.canSourceFlip = coverTreatments.cardFlipSource
                }
                // Bundles everything the cover column needs; travelAlpha is passed as a State so
                // its changes reach the column without recomposing this function.
                val columnState = ListPaneColumnState(
                    activeGame = displayGame,
                    animatingGameId = selectedId,
                    composition = paneContent,
                    coverTreatments = coverTreatments,
                    layers = paneLayers,
                    metadataFields = config.metadataFields,
                    animateActiveCard = cardAnimateEnabled,
                    suspendCoverSpin = reduceMotion,
                    travelling = mediaSettle.travelling,
                    outlineWidthPx = layerState.outlineWidthPx,
                    travelAlpha = coverTravelAlpha,
                )
                // The branches differ only in child order; with Arrangement.Start the first child
                // sits on the left.
                if (coverOnLeft) {
                    ListCoverColumn(
                        state = columnState,
                        strategy = this@ListViewStrategy,
                        rowScope = this,
                        paneWidth = paneWidth,
                    )
                    ListGameListColumn(
                        isLogoWheel = isLogoWheel,
                        games = games,
                        activeIndex = activeIndex,
                        coverOnLeft = coverOnLeft,
                        wheelScrollState = wheelScrollState,
                        scrollTarget = scrollTarget,
                        isInteractive = isInteractive,
                        soundManager = soundManager,
                        strategy = this@ListViewStrategy,
                        onGameSelected = onGameSelected,
                        onGameClicked = onGameClicked,
                        onGameLongPressed = onGameLongPressed,
                        onLaunchGame = onLaunchGame,
                        onStartLaunchAnimation = onStartLaunchAnimation,
                        rowScope = this,
                        paneWidth = paneWidth,
                        paneFadeIn = paneFadeInFlag,
                        listState = listState,
                        logoDensity = logoDensity,
                    )
                } else {
                    ListGameListColumn(
                        isLogoWheel = isLogoWheel,
                        games = games,
                        activeIndex = activeIndex,
                        coverOnLeft = coverOnLeft,
                        wheelScrollState = wheelScrollState,
                        scrollTarget = scrollTarget,
                        isInteractive = isInteractive,
                        soundManager = soundManager,
                        strategy = this@ListViewStrategy,
                        onGameSelected = onGameSelected,
                        onGameClicked = onGameClicked,
                        onGameLongPressed = onGameLongPressed,
                        onLaunchGame = onLaunchGame,
                        onStartLaunchAnimation = onStartLaunchAnimation,
                        rowScope = this,
                        paneWidth = paneWidth,
                        paneFadeIn = paneFadeInFlag,
                        listState = listState,
                        logoDensity = logoDensity,
                    )
                    ListCoverColumn(
                        state = columnState,
                        strategy = this@ListViewStrategy,
                        rowScope = this,
                        paneWidth = paneWidth,
                    )
                }
            }
        }
    }

    /**
     * Returns true when the event is consumed; non-key-down events and unrecognised keys are left
     * for other handlers.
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
        // Nothing to browse, so the event passes through.
        if (games.isEmpty()) return false
        if (keyEvent.type != KeyEventType.KeyDown) return false
        // If the caller's index differs from the clamped one, this press reselects the clamped
        // index and is consumed without stepping.
        val safeIndex = games.clampedActiveIndex(activeIndex)
        if (safeIndex != activeIndex) {
            soundManager.playGameNavigationSound()
            onGameSelected(safeIndex)
            return true
        }
        // Direction keys are consumed even when the step policy returns the current index, as at
        // either end of the list; stepTo then stays silent.
        browseStepDirection(keyEvent.nativeKeyEvent.keyCode)?.let { direction ->
            val target = BrowseStepPolicy.step(
                currentIndex = safeIndex,
                direction = direction,
                profile = LIST_STEP_PROFILE,
                gamesSize = games.size,
            )
            stepTo(target, safeIndex, onGameSelected, soundManager)
            return true
        }
        return when (keyEvent.nativeKeyEvent.keyCode) {
            KEYCODE_DPAD_CENTER, KEYCODE_ENTER, KEYCODE_BUTTON_A, KEYCODE_NUMPAD_ENTER -> {
                // A held confirm key repeats; only the first press launches, repeats pass through.
                if (keyEvent.nativeKeyEvent.repeatCount > 0) return false
                // Launch disabled: the press is still consumed so it does not reach another
                // handler.
                if (!canLaunchGame) return true
                val game = games[safeIndex]
                // With recorded card bounds the launch animates from the card; without them the
                // game is launched directly with the flag set to true.
                val sourceBounds = cardBoundsFor(game.id)
                if (sourceBounds != null) {
                    onStartLaunchAnimation(game, sourceBounds)
                } else {
                    onLaunchGame(game, true)
                }
                true
            }
            else -> false
        }
    }

    /**
     * The same vertical profile that handleInput uses for stepping.
     */
    override fun browseStepProfile(): BrowseStepProfile = LIST_STEP_PROFILE

    /**
     * Plays the navigation sound and reports a new selection only when the target differs from the
     * current index.
     */
    private fun stepTo(target: Int, safeIndex: Int, onGameSelected: (Int) -> Unit, soundManager: SoundManager) {
        if (target != safeIndex) {
            soundManager.playGameNavigationSound()
            onGameSelected(target)
        }
    }

    // ── Card-flip source bounds ────────────────────────────────────────────
    internal fun cardBoundsFor(gameId: String): Rect? = cardBounds.boundsFor(gameId)

    /**
     * Accepts a null id, as passed by activeCardBounds when no game was active.
     */
    internal fun flipSourceBoundsFor(gameId: String?): Rect? = cardBounds.flipSourceBoundsFor(gameId)

    /**
     * Called by the row layout callbacks to feed positions into the tracker under the game's id.
     */
    internal fun rememberCardCoordinates(
        gameId: String,
        coordinates: LayoutCoordinates,
    ) {
        cardBounds.record(gameId, coordinates)
    }

    /**
     * Getter recomputed on each read from the id Content last stored, so it follows the most
     * recently composed active game.
     */
    override val activeCardBounds: Rect? get() = flipSourceBoundsFor(activeGameId)

    /**
     * Readable through the interface, writable only inside the module; Content sets it to null
     * when the pane does not compose a cover.
     */
    override var activeCardCornerRadiusDp: Float? = null
        internal set

    /**
     * Supplies the active card's spin rotation, if any.
     */
    internal var activeCardSpinRotation: (() -> Float)? = null

    /**
     * Invokes the supplier on each read, giving the current angle; null when no supplier is set.
     */
    override val activeCardSpinRotationDeg: Float? get() = activeCardSpinRotation?.invoke()

    /**
     * Delegates straight to the interface's default value.
     */
    override val activeCardCoverDecodeSize: Size get() = super.activeCardCoverDecodeSize

    private companion object {
        private val PlaceholderCardColor = Color(0x4D1F2933)
    }
}

private const val LIST_ROW_CONTENT_TYPE = "game-list-row"

private const val LIST_ACTIVE_ROW_GLASS_FLOOR_ALPHA = 0.5f

/**
 * Cover art for a list row; without a cover it shows a title card in the tile's accent color.
 */
@Composable
fun ListCoverArtDisplay(
    game: GameTile, context: Context,
    overlayPainter: Painter? = null,
    coverHidden: Boolean, animationsEnabled: Boolean, enableSpinningOverlay: Boolean,
    rotationXState: State<Float>?,
    rotationYState: State<Float>?,
    outlineFadeState: State<Float>?,
    cardOutlineMaxStrokePx: Float,
    coverCornerRadiusDp: Dp,
    onCoordinatesChanged: (LayoutCoordinates) -> Unit,
    modifier: Modifier = Modifier,
    wrapInnerAspectToTileInMetadataLayout: Boolean = false,
    highlighted: Boolean = false,
    // Outline address mode and variation seed for the drawn fallback outline.
    cardOutlineAddressMode: Int = 0,
    cardOutlineVariationSeed: Int = 0,
    outlineSpinSupplier: ((() -> Float)?) -> Unit = {},
    onOverlayAspectRatioChanged: (Float) -> Unit = {},
    /** List: ambient shadow beneath cover content. */
    listCoverShadowElevation: Dp = 0.dp,
) {
    // Handles both a cover image and the title-card fallback; both branches share the tilt layer
    // and report coordinates through onCoordinatesChanged.
    val density = LocalDensity.current
    // A negative elevation is treated as zero before conversion to pixels.
    val listShadowPx = with(density) { listCoverShadowElevation.coerceAtLeast(0.dp).toPx() }
    // Tilt runs only with animations on and at least one rotation state supplied.
    val spatialDepthMotionEnabled =
        animationsEnabled && (rotationXState != null || rotationYState != null)
    // The block reads the rotation States inside the layer rather than in composition, so rotation
    // changes update the layer without recomposing; the lambda is rebuilt only when its keys
    // change.
    val coverVisualLayer = remember<GraphicsLayerScope.() -> Unit>(
        coverHidden,
        spatialDepthMotionEnabled,
        rotationXState,
        rotationYState,
    ) {
        {
            // A hidden cover keeps its layout and reported coordinates but draws nothing.
            alpha = if (coverHidden) 0f else 1f
            clip = false
            if (spatialDepthMotionEnabled) {
                rotationX = rotationXState?.value ?: 0f
                rotationY = rotationYState?.value ?: 0f
            }
        }
    }
    // Null or blank URIs take the title-card branch below.
    if (!game.coverArtUri.isNullOrBlank()) {
        val coverArtUri = game.coverArtUri
        // Starts from the cached aspect for this URI, null until one has been measured; re-created
        // when the URI changes.
        val coverAspectPx = remember(coverArtUri) {
            mutableStateOf(CoverAspectRatioCache.get(game.coverArtUri))
        }
        // Falls back to the tile's own aspect when nothing is known or the stored value is not
        // positive.
        val displayCoverAspectRatio = coverAspectPx.value?.takeIf { it > 0f } ?: game.aspectRatio
        val media = rememberOverlayRenderState(
            game = game,
            frameAspect = displayCoverAspectRatio,
            spinRequested = enableSpinningOverlay,
        )
        val pendingBundledOverlayEffect =
            showTilePlaceholderForPendingOverlay(media.overlayActive, overlayPainter != null)

        // Publishes after composition either a supplier for the live spin angle or null, so the
        // caller's outline stops spinning when the overlay does.
        SideEffect {
            outlineSpinSupplier(
                if (enableSpinningOverlay && media.spinActive) {
                    { media.spinRotation }
                } else {
                    null
                },
            )
        }

        val hostShape = RoundedCornerShape(coverCornerRadiusDp)
        // In the metadata layout the caller's modifier sizes the cover, so the tile aspect ratio
        // is not imposed here.
        val scaleWrapperModifier = if (wrapInnerAspectToTileInMetadataLayout) {
            modifier.graphicsLayer(coverVisualLayer)
        } else {
            modifier
                .aspectRatio(game.effectiveTileAspect())
                .graphicsLayer(coverVisualLayer)
        }
        // Overlay frame is measured from the box; the cover follows the same frame.
        Box(modifier = scaleWrapperModifier, contentAlignment = Alignment.Center) {
            // The outline is enabled only for highlighted covers and waits on imageLoaded, which
            // becomes true once an aspect is known.
            val outlineBoundsState = rememberGameCardOutline(
                GameCardOutlineSpec(
                    coverUri = game.coverArtUri,
                    overlayUri = game.overlayUri,
                    overlayMaskUri = game.overlayMaskUri,
                    overlayActive = media.overlayActive,
                    overlayRotation = media.overlayRotation,
                    outlineEnabled = highlighted,
                    imageLoaded = coverAspectPx.value != null,
                    frameAspectRatio = if (media.preserveOverlayFrame || wrapInnerAspectToTileInMetadataLayout) {
                        // Zero is passed when the overlay frame or the metadata wrap decides the
                        // frame instead of the cover's aspect.
                        0f
                    } else {
                        displayCoverAspectRatio
                    },
                    overlayFrameAspectRatio = media.frameAspect,
                    cornerRadius = coverCornerRadiusDp,
                    borderWidthPx = cardOutlineMaxStrokePx,
                ),
                outlineFadeState,
            )
            // Example: tile aspect 0.667 with cover aspect 0.8 gives 0.8 >= 0.667, so the frame
            // fills the width and is shorter than the tile; cover aspect 0.5 fills the height and
            // is narrower.
            val gradientInnerFrameModifier = when {
                wrapInnerAspectToTileInMetadataLayout ->
                    Modifier.aspectRatio(media.frameAspect, matchHeightConstraintsFirst = true)
                media.preserveOverlayFrame -> Modifier.fillMaxSize()
                else -> Modifier
                    .then(
                        if (displayCoverAspectRatio >= game.aspectRatio) {
                            Modifier.fillMaxWidth()
                        } else {
                            Modifier.fillMaxHeight()
                        },
                    )
                    .aspectRatio(displayCoverAspectRatio)
            }
            // Shape is set without clipping so the shadow follows the rounded frame while content
            // is not cut to it.
            val coverClipMaskFrameModifier = gradientInnerFrameModifier.graphicsLayer {
                shape = hostShape
                clip = false
                // A masked overlay drops the cover shadow.
                shadowElevation =
                    if (media.overlayActive && !game.overlayMaskUri.isNullOrBlank()) 0f
                    else listShadowPx
            }
            // Frame and outline modifiers come before onGloballyPositioned, so the reported
            // coordinates describe the outlined inner frame.
            val coverOutlineFrameModifier = coverClipMaskFrameModifier.gameCardOutlineFrame(outlineBoundsState)
            val coverOutlineBleedModifier = coverOutlineFrameModifier.gameCardOutline(
                state = outlineBoundsState,
                clipShape = hostShape,
            )
            val innerModifier = coverOutlineBleedModifier
                .onGloballyPositioned(onCoordinatesChanged)
            Box(modifier = innerModifier, contentAlignment = Alignment.Center) {
                // While a bundled overlay is pending a loading slate shows, and the blur fill and
                // cover are drawn at alpha 0.
                if (pendingBundledOverlayEffect) LoadingSlate(Modifier.matchParentSize())

                Box(
                    modifier = Modifier
                        .matchParentSize()
                        .then(media.contentMaskModifier),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // The blurred copy of the cover sits beneath the sharp cover inside the masked
                    // box.
                    if (media.needsBlurFill) {
                        OverlayBlurFillImage(
                            data = Uri.parse(game.coverArtUri),
                            requestSize = CoverDecodeSize.Large,
                            modifier = media.blurFillModifier.alpha(if (pendingBundledOverlayEffect) 0f else 1f),
                        )
                    }

                    // Request built for the large decode size, matching the size the browse config
                    // asks the pipeline for.
                    val request: ImageRequest = rememberCoverDisplayRequest(
                        context,
                        game.coverArtUri,
                        CoverDecodeSize.Large,
                    )
                    // ContentScale.Fit keeps the whole cover visible inside the frame chosen
                    // above.
                    AnimatedAsyncImage(
                        model = request,
                        contentDescription = game.title,
                        contentScale = ContentScale.Fit,
                        modifier = media.coverModifier.alpha(if (pendingBundledOverlayEffect) 0f else 1f),
                        placeholder = ColorPainter(Color(0x4D1F2933)),
                        animate = animationsEnabled,
                        onSuccess = { success: AsyncImagePainter.State.Success ->
                            val drawable = success.result.drawable
                            val w = drawable.intrinsicWidth
                            val h = drawable.intrinsicHeight
                            if (w > 0 && h > 0) {
                                // Aspect is clamped: 4000 x 1000 gives 4.0, stored as 2.5; 300 x
                                // 1000 gives 0.3, stored as 0.4; zero-size drawables are skipped.
                                val aspect = (w.toFloat() / h.toFloat()).coerceIn(0.4f, 2.5f)
                                coverAspectPx.value = aspect
                                // Caching by URI lets a later composition start from this aspect
                                // through the remembered initial value.
                                CoverAspectRatioCache.put(game.coverArtUri, aspect)
                                onOverlayAspectRatioChanged(aspect)
                            }
                            BrowseCoverProbe.onCoverDisplayed(
                                "List",
                                game.coverArtUri,
                                success.result.dataSource.name,
                                w,
                                h,
                            )
                        },
                    )
                }
                // The overlay draws above the content box and stretches to the bounds given by
                // overlayModifier.
                if (media.overlayActive && overlayPainter != null) {
                    Image(
                        painter = overlayPainter,
                        contentDescription = stringResource(R.string.overlay_applied_content_description, game.title),
                        modifier = media.overlayModifier,
                        contentScale = ContentScale.FillBounds,
                    )
                }
            }
        }
    } else {
        // No cover means no overlay spin, so the supplier is cleared.
        SideEffect {
            outlineSpinSupplier(null)
        }
        val hostShape = RoundedCornerShape(coverCornerRadiusDp)
        val outlineDrawCache = rememberOutlineDrawCache()
        val outlinePrimaryArgb = MaterialTheme.colorScheme.primary.toArgb()
        // The title card takes the tile's effective aspect, the same outer shape the cover branch
        // uses outside the metadata layout.
        val gradientInnerFrameModifier = modifier
            .aspectRatio(game.effectiveTileAspect())
        Box(
            modifier = gradientInnerFrameModifier
                .graphicsLayer(coverVisualLayer)
                .onGloballyPositioned(onCoordinatesChanged),
            contentAlignment = Alignment.Center,
        ) {
            // The outline is drawn after the content, on top of the accent fill; with no fade
            // state no outline is drawn.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .drawWithContent {
                        drawContent()
                        outlineFadeState?.let { fadeState ->
                            drawFadedRoundRectOutline(
                                gradientAngle = fadeState.value,
                                borderAlpha = 1f,
                                primaryArgb = outlinePrimaryArgb,
                                whiteArgb = Color.White.toArgb(),
                                borderWidthPx = cardOutlineMaxStrokePx,
                                cornerRadiusPx = coverCornerRadiusDp.toPx(),
                                drawCache = outlineDrawCache,
                            )
                        }
                    }
                    .graphicsLayer {
                        // Unlike the cover branch this clips, keeping the accent background inside
                        // the rounded corners.
                        shape = hostShape
                        clip = true
                        shadowElevation = listShadowPx
                        // Passes whether tilt is active into the shared compositing helper for
                        // this layer.
                        perspectiveSafeCompositing(this, spatialDepthMotionEnabled)
                    }
                    .background(game.accent),
                contentAlignment = Alignment.Center,
            ) {
                // Title wraps to at most three lines, then ends with an ellipsis.
                GameTitleText(
                    title = game.title,
                    isFavorite = game.isFavorite,
                    style = MaterialTheme.typography.titleLarge,
                    color = MaterialTheme.colorScheme.onPrimary,
                    modifier = Modifier.padding(16.dp),
                    textAlign = TextAlign.Center,
                    maxLines = 3,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

/**
 * Equals the 18 dp radius Content uses when no metadata fields are shown.
 */
const val LIST_COVER_CORNER_RADIUS_DEFAULT_DP = 18f

internal val LIST_ACTIVE_ROW_CORNER_RADIUS = 18.dp
/** Active list row shape. */
internal val LIST_ACTIVE_ROW_SHAPE = RoundedCornerShape(LIST_ACTIVE_ROW_CORNER_RADIUS)
internal val LIST_INACTIVE_TITLE_SHADOW: Shadow? =
    readableTextShadow(TextReadability.Subtle)

/** List browse steps run along the vertical axis. */
val LIST_STEP_PROFILE = BrowseStepProfile(BrowseStepAxis.Vertical)

/**
 * Equals the 12 dp radius Content uses when metadata fields are shown.
 */
const val LIST_COVER_CORNER_RADIUS_METADATA_DP = 12f

/** Reference cover aspect (2:3 portrait). */
private const val LIST_REFERENCE_COVER_ASPECT = 2f / 3f

/**
 * Browse scroll index source: the list state, or the logo wheel when it is in use.
 */
internal fun listBrowseScrollIndex(
    usesLogoWheel: Boolean,
    listState: LazyListState,
    wheelState: BrowseWheelScrollState?,
): (() -> Int)? =
    when {
        // The lambda reads the list state when called, so the caller sees the live first visible
        // index.
        !usesLogoWheel -> ({ listState.firstVisibleItemIndex })
        // Wheel mode reads the wheel's content index; without a wheel state there is no source and
        // null is returned.
        wheelState != null -> ({ wheelState.contentIndex })
        else -> null
    }

/**
 * Gives the scroll position in rows: first index 4, offset 30 px and pitch 120 px give 4.25; null
 * when the pitch is unknown or not positive, and no lambda at all for an inactive slot.
 */
internal fun listSlotContentPositionSteps(
    listState: LazyListState,
    slot: ListSlotGeometry,
): (() -> Float?)? {
    if (!slot.active) return null
    return {
        val pitch = slot.rowPitchPx?.takeIf { it > 0f }
        if (pitch != null) {
            listState.firstVisibleItemIndex +
                (listState.firstVisibleItemScrollOffset.toFloat() / pitch)
        } else {
            null
        }
    }
}
/**
 * Checks run in order: an inactive row wins, then a missing haze state gives the fallback whatever
 * the accent, and only then does the Retro accent pick its glass.
 */
fun resolveActiveRowRecipe(
    accentStyle: AccentStyle,
    hasHazeState: Boolean,
    isActive: Boolean,
): ActiveRowRecipe = when {
    !isActive -> ActiveRowRecipe.Inactive
    !hasHazeState -> ActiveRowRecipe.Fallback
    accentStyle == AccentStyle.Retro -> ActiveRowRecipe.RetroGlass
    else -> ActiveRowRecipe.MaterialGlass
}
