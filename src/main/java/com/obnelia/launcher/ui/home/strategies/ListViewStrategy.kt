package com.obnelia.launcher.ui.home.strategies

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

class ListViewStrategy(
    private val config: ListLayoutConfig = ListLayoutConfig(),
    internal val overlayCache: OverlayPainterCache = OverlayPainterCache(),
    internal val titleWrap: Boolean = false,
) : GameViewStrategy {
    private val cardBounds = ListCardBoundsTracker()
    private var activeGameId: String? = null

    @Composable
    @Suppress("LongMethod", "CyclomaticComplexMethod")
    override fun Content(
        games: List<GameTile>,
        activeIndex: Int,
        scrollTarget: BrowseScrollTarget,
        selectedId: String?,
        onGameSelected: (Int) -> Unit,
        onGameClicked: (Int) -> Unit,
        onGameLongPressed: (GameTile, Rect?) -> Unit,
        isInteractive: Boolean,
        reduceMotion: Boolean,
        onLaunchGame: (GameTile, Boolean) -> Unit,
        onStartLaunchAnimation: (GameTile, Rect?) -> Unit,
        modifier: Modifier,
        onNavigationSettled: (() -> Unit)?,
        prefetchCount: Int,
        topInset: Float,
        bottomInset: Float,
    ) {
        // Recorded so that activeCardBounds can look up the current card by id; it is null when
        // the list is empty or activeIndex is out of range.
        activeGameId = games.getOrNull(activeIndex)?.id
        // Cleared on every composition and set again only when cover treatments exist below, so a
        // flip permission left over from the previous game never carries over to one whose pane
        // has no cover.
        cardBounds.setCanSourceFlip(false)
        val isLogoWheel = config.nameDisplay == ListNameDisplay.LogoWheel
        // On an empty list lastIndex is -1, and without coerceAtLeast(0) the range would be 0..-1,
        // which makes coerceIn throw. This index is used only when the state is first created.
        val listState = rememberLazyListState(
            initialFirstVisibleItemIndex = activeIndex.coerceIn(0, games.lastIndex.coerceAtLeast(0)),
        )
        val logoDensity = LocalDensity.current
        val logoDecodeScale = LogoWheelDecodeQuality.scale
        // Keyed on density and decode scale, so the wheel decode size is recomputed only when one
        // of them changes.
        val logoDecodeSize = remember(logoDensity.density, logoDecodeScale) {
            LogoWheelLogic.logoWheelDecodeSize(
                logoDensity.density,
                logoDecodeScale,
            )
        }
        val soundManager = LocalSoundManager.current
        // Screen height in pixels. It caps the outline box at two thirds of the height by the full
        // height; for example, 1080 px gives 720 x 1080.
        val screenHeightDp = with(LocalDensity.current) {
            LocalConfiguration.current.screenHeightDp.dp.toPx()
        }
        // The wheel state is always remembered; it is only used in logo-wheel mode.
        val wheelScrollState = rememberBrowseWheelScrollState(activeIndex).takeIf { isLogoWheel }

        val browseConfig = BrowseViewConfig(
            viewMode = OutlineViewMode.List,
            cardCoverDecodeSize = CoverDecodeSize.large,
            outlineInsetDp = (if (config.metadataFields.isNotEmpty()) 12 else 18).dp,
            outlineMaxBox = IntSize(
                (screenHeightDp * 0.6666667f).roundToInt(),
                screenHeightDp.roundToInt(),
            ),
            showCardOutline = config.showCardOutline,
            prefetchWindows = BrowsePrefetchWindows.list,
            logoWheelDecodeSize = if (isLogoWheel) logoDecodeSize else null,
            paneLogoDecodeSize = if (config.showLogo) paneLogoDecodeSize(logoDensity.density) else null,
            paneCenterpieceDecodeSize = if (config.showScreenshotVideo) {
                paneCenterpieceDecodeSize
            } else {
                null
            },
            prefetchCount = prefetchCount,
        )

        val layerState = BrowseSupportPipeline(
            games = games,
            activeIndex = activeIndex,
            config = browseConfig,
            overlayCache = overlayCache,
            scrollIndex = listBrowseScrollIndex(
                isLogoWheel = isLogoWheel,
                listState = listState,
                wheelScrollState = wheelScrollState,
            ),
        )

        // One flag is shared by the list column, which writes it, and the media settle, which
        // reads it, so both see the same pane fade-in state.
        val paneFadeInFlag = remember { mutableStateOf(false) }

        // Runs again when the index or the list size changes, and reports settled only for an
        // index that exists in the list.
        LaunchedEffect(activeIndex, games.size) {
            if (activeIndex in games.indices) onNavigationSettled?.invoke()
        }

        Column(
            modifier = modifier
                .fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(HomeLayoutDefaults.sectionSpacing),
        ) {
            Row(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                val coverOnLeft = config.coverSide == ListCoverSide.Left
                val paneLayers = PaneMediaLayers(
                    showCoverArt = config.showCoverArt,
                    showScreenshotVideo = config.showScreenshotVideo,
                    showLogo = config.showLogo,
                )
                val paneWidth = effectiveListPaneWidth(config)
                val requestedGame = games.getOrNull(activeIndex)
                val paneWillPlayVideo = paneWillPlayVideo(
                    layers = paneLayers,
                    videoUri = requestedGame?.videoUri,
                    videoMuted = true,
                )
                val mediaSettle = rememberBrowseMediaSettle(
                    activeIndex,
                    paneWillPlayVideo,
                    paneFadeInFlag.value,
                )
                // The pane shows the settled game, which can lag behind activeIndex while
                // travelling. It is null when settledIndex is outside the list.
                val displayGame = games.getOrNull(mediaSettle.settledIndex)
                // Cover travel fade: the target alpha follows whether the settle is travelling.
                val coverTravelAlpha = animateFloatAsState(
                    targetValue = browsePaneTravelAlpha(
                        isTravelling = mediaSettle.travelling,
                        tuning = BrowseMotionTuning.DEFAULT,
                    ),
                    animationSpec = tween(
                        durationMillis = if (mediaSettle.travelling) {
                            BrowseMotionTuning.DEFAULT.paneFadeOutMs
                        } else {
                            BrowseMotionTuning.DEFAULT.paneFadeInMs
                        },
                    ),
                    label = "listCoverTravelAlpha",
                )
                // Null when there is no game or every media layer is turned off; everything below
                // handles that case.
                val paneContent = displayGame
                    ?.takeIf { paneLayers.hasEnabledMedia() }
                    ?.toPaneMediaContent()
                    ?.let { paneMediaComposition(it, paneLayers) }
                // SideEffect runs only after a successful composition, so the radius is cleared
                // only once a pane without a cover is actually applied.
                if (!paneComposesCover(paneContent)) {
                    SideEffect { activeCardCornerRadiusDp = null }
                }
                // Reduce motion always overrides the active-card animation setting.
                val cardAnimateEnabled = config.animateActiveCard && !reduceMotion
                val coverTreatments = paneContent?.let {
                    paneCoverTreatments(
                        animateActiveCard = cardAnimateEnabled,
                        showCardOutline = config.showCardOutline,
                        paneContent = it,
                    )
                }
                // Whether the current cover may act as the card-flip source.
                if (coverTreatments != null) {
                    cardBounds.setCanSourceFlip(coverTreatments.cardFlipSource)
                }
                val columnState = ListPaneColumnState(
                    game = displayGame,
                    selectedId = selectedId,
                    paneContent = paneContent,
                    coverTreatments = coverTreatments,
                    paneLayers = paneLayers,
                    metadataFields = config.metadataFields,
                    animateActiveCard = cardAnimateEnabled,
                    reduceMotion = reduceMotion,
                    isTravelling = mediaSettle.travelling,
                    outlineWidthPx = layerState.outlineWidthPx,
                    coverTravelAlpha = coverTravelAlpha,
                )
                // The two branches pass the same arguments and differ only in order, since the Row
                // places its children left to right. Any change to one call must be made in both.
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

    override fun handleInput(
        keyEvent: KeyEvent,
        activeIndex: Int,
        games: List<GameTile>,
        onGameSelected: (Int) -> Unit,
        canLaunchGame: Boolean,
        onLaunchGame: (GameTile, Boolean) -> Unit,
        onStartLaunchAnimation: (GameTile, Rect?) -> Unit,
        soundManager: SoundManager,
    ): Boolean {
        // An empty list consumes nothing, so the key passes on.
        if (games.isEmpty()) return false
        // Only key-down is handled; key-up and other event types fall through.
        if (keyEvent.type != KeyEventType.KeyDown) return false
        // If activeIndex has drifted out of range, the first key press only snaps the selection
        // back into range and is consumed without stepping.
        val safeIndex = clampedActiveIndex(games, activeIndex)
        if (safeIndex != activeIndex) {
            soundManager.playGameNavigationSound()
            onGameSelected(safeIndex)
            return true
        }
        // A directional key is consumed even when the step stays put at a list edge; stepTo then
        // plays no sound.
        browseStepDirection(keyEvent.nativeKeyEvent.keyCode)?.let { direction ->
            val target = BrowseStepPolicy.step(
                activeIndex = safeIndex,
                direction = direction,
                profile = LIST_STEP_PROFILE,
                itemCount = games.size,
            )
            stepTo(target, safeIndex, onGameSelected, soundManager)
            return true
        }
        return when (keyEvent.nativeKeyEvent.keyCode) {
            KEYCODE_DPAD_CENTER, KEYCODE_ENTER, KEYCODE_BUTTON_A, KEYCODE_NUMPAD_ENTER -> {
                // Held confirm keys produce repeats. They are not consumed, so holding the key
                // never launches more than once.
                if (keyEvent.nativeKeyEvent.repeatCount > 0) return false
                // Consumed even when launching is not allowed, so the confirm key does not reach
                // other handlers.
                if (!canLaunchGame) return true
                val game = games[safeIndex]
                // Launch uses the card's recorded bounds, not the flip-source bounds. Without
                // recorded bounds there is no origin for the animation, so the game launches
                // directly.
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

    override fun browseStepProfile(): BrowseStepProfile = LIST_STEP_PROFILE

    /**
     * A target equal to the current index is a no-op: no sound and no selection callback.
     */
    private fun stepTo(target: Int, safeIndex: Int, onGameSelected: (Int) -> Unit, soundManager: SoundManager) {
        if (target != safeIndex) {
            soundManager.playGameNavigationSound()
            onGameSelected(target)
        }
    }

    // ── Card-flip source bounds ────────────────────────────────────────────
    internal fun cardBoundsFor(gameId: String): Rect? = cardBounds.boundsFor(gameId)

    internal fun flipSourceBoundsFor(gameId: String?): Rect? = cardBounds.flipSourceBoundsFor(gameId)

    internal fun rememberCardCoordinates(
        gameId: String,
        coordinates: LayoutCoordinates,
    ) {
        cardBounds.record(gameId, coordinates)
    }

    /**
     * Uses the flip-source lookup, which can differ from cardBoundsFor, the lookup used when
     * launching.
     */
    override val activeCardBounds: Rect? get() = flipSourceBoundsFor(activeGameId)

    /**
     * Only this module writes the value; it is cleared above when the pane has no cover.
     */
    override var activeCardCornerRadiusDp: Float? = null
        internal set

    /**
     * Supplies the active card's spin rotation, if any.
     */
    internal var activeCardSpinRotation: (() -> Float)? = null

    /**
     * Calls the supplier on every read, so each read reflects the current spin rather than a
     * stored value.
     */
    override val activeCardSpinRotationDeg: Float? get() = activeCardSpinRotation?.invoke()

    override val activeCardCoverDecodeSize: Size get() = super.activeCardCoverDecodeSize

    private companion object {
        private val PlaceholderCardColor = Color(0x4D1F2933)
    }
}
