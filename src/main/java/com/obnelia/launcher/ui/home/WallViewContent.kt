package com.obnelia.launcher.ui.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.layout
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage

import com.obnelia.launcher.R
import com.obnelia.launcher.managers.DualScreenManager.GameInfo
import com.obnelia.launcher.managers.DualScreenManager.PlatformInfo
import com.obnelia.launcher.ui.designsystem.style.ChromeSurfaceRole
import com.obnelia.launcher.ui.designsystem.style.LauncherChromeChip
import com.obnelia.launcher.ui.designsystem.style.logoSilhouetteLayer
import com.obnelia.launcher.ui.designsystem.style.TextReadability
import com.obnelia.launcher.ui.designsystem.style.readable
import com.obnelia.launcher.ui.home.background.LocalHazeState
import com.obnelia.launcher.ui.home.background.rememberHazeStateForCurrentPlatform
import com.obnelia.launcher.ui.home.metadata.metadataValues
import com.obnelia.launcher.ui.home.slidelayout.LocalSlideLayoutEditorStore
import com.obnelia.launcher.ui.home.slidelayout.SlideSurface
import com.obnelia.launcher.ui.home.slidelayout.SlideWidgetAddress
import com.obnelia.launcher.ui.home.slidelayout.WallSlidePane
import com.obnelia.launcher.ui.home.slidelayout.WholeWindowSlideShadow
import com.obnelia.launcher.ui.home.slidelayout.cardPaintsArtwork
import com.obnelia.launcher.ui.secondary.WallWidgetState

import dev.chrisbanes.haze.hazeSource

private const val WALL_CARD_LOGO_FRACTION = 0.75f
private const val WALL_GAME_COMPACT_LOGO_WIDTH_FRACTION = 0.52f

/** Extra inset so title / platform hug the card content area, not the edge. */
internal val WALL_GAME_TEXT_PADDING = 32.dp
private val WALL_GAME_PLATFORM_NAME_TOP_PADDING = 8.dp
private const val WALL_GAME_TITLE_MAX_LINES = 2

private const val WALL_CARD_SURFACE_TINT_ALPHA = 0.18f
private const val WALL_CARD_TINT_ALPHA = 0.15f
private const val WALL_RA_PENDING_CONTENT_ALPHA = 0.45f
private const val WALL_RA_PROGRESS_TRACK_ALPHA = 0.25f
private const val WALL_METADATA_SURFACE_ALPHA = 0.35f

/**
 * Resolves which depth level to show. A platform-only context is always [WallViewLevel.PlatformBrowser];
 * otherwise a game display sits at [WallViewLevel.Game] and everything else at [WallViewLevel.GameList].
 */
fun resolveWallViewLevel(
    context: WallViewContext,
    display: WallViewDisplay,
): WallViewLevel = when {
    // PlatformBrowser is checked first, so a launched game shown in that context still sits at the
    // PlatformBrowser level.
    context == WallViewContext.PlatformBrowser -> WallViewLevel.PlatformBrowser
    display is WallViewDisplay.Game -> WallViewLevel.Game
    else -> WallViewLevel.GameList
}

/**
 * Identity of the wall surface independent of its content, used to tell a real drill
 * transition apart from the same surface's content refreshing in place.
 */
fun wallPaneIdentity(display: WallViewDisplay): WallPaneIdentity = when (display) {
    is WallViewDisplay.Game -> WallPaneIdentity(WallPaneIdentity.Kind.Game, display.game.platformId, display.game.romId)

    is WallViewDisplay.Platform -> WallPaneIdentity(WallPaneIdentity.Kind.Platform, display.state.platform.platformId)

    // An empty pane carries no ids, so any two empty displays share one identity.
    WallViewDisplay.Empty -> WallPaneIdentity(WallPaneIdentity.Kind.Empty)
}

/**
 * Decides what the transition should settle on given the raw [display]/[level] inputs.
 * An unchanged display keeps [previous]. A display with the same pane identity (the same
 * surface re-emitted with new content) is adopted at the earlier level, so the transition
 * sees no level change. Anything else adopts both the new display and the new level.
 */
fun resolveWallPaneAdoption(
    previous: WallViewTarget,
    display: WallViewDisplay,
    level: WallViewLevel,
): WallViewTarget = if (previous.display == display) {
    // The same instance is returned, so an unchanged display yields an identical target.
    previous
} else if (wallPaneIdentity(previous.display) == wallPaneIdentity(display)) {
    // Same surface with new content: the display is adopted but the level is kept. Because the
    // depth does not change, resolveWallTransitionKind gives Crossfade, not a drill transition.
    WallViewTarget(display, previous.level)
} else {
    WallViewTarget(display, level)
}

/**
 * Picks the transition for a depth change: a depth increase enters deeper, a decrease exits
 * shallower, and a same-depth swap crossfades.
 */
fun resolveWallTransitionKind(
    from: WallViewLevel,
    to: WallViewLevel,
): WallTransitionKind = when {
    // Depth alone decides the direction; equal depths crossfade even across different levels.
    to.depth > from.depth -> WallTransitionKind.EnterDeeper
    to.depth < from.depth -> WallTransitionKind.ExitShallower
    else -> WallTransitionKind.Crossfade
}

/**
 * Resolves the wall's own-screen slide edit wiring for the pane whose current [display] is
 * passed in. The edited surface is [SlideSurface.WallGame] for a game and [SlideSurface.Wall]
 * otherwise. While editing is enabled and something is shown, the pane claims its own surface
 * with the session store for as long as it stays composed.
 */
@Composable
private fun rememberWallSlideEditor(
    editEnabled: Boolean,
    display: WallViewDisplay,
): WallSlideEditor {
    val sessionStore = LocalSlideLayoutEditorStore.current
    val editingThisWall = editEnabled && display != WallViewDisplay.Empty
    val surface = if (display is WallViewDisplay.Game) SlideSurface.WallGame else SlideSurface.Wall
    if (editingThisWall) {
        // The claim lasts only while editingThisWall holds. When it turns false, or the surface
        // changes between Wall and WallGame, onDispose releases the old claim before any new one
        // is made.
        DisposableEffect(sessionStore, surface) {
            sessionStore.claimWallOwnScreen(surface)
            onDispose { sessionStore.releaseWallOwnScreen(surface) }
        }
    }
    // A pane counts as editable only if it wants to edit and the store also reports its surface as
    // being edited.
    val isEditablePane = editingThisWall && sessionStore.isEditing(surface)
    // Live bounds of each edited widget and of the editor chrome, published by the pane content.
    val boundsByWidget = remember { mutableStateMapOf<SlideWidgetAddress, Rect>() }
    val chromeRect = remember { mutableStateOf<Rect?>(null) }
    // Remembered once, so callers receive the same lambda on every recomposition while it still
    // writes into the current state holders.
    val onWidgetBoundsChanged = remember<(SlideWidgetAddress, Rect?) -> Unit> { { address, bounds -> if (bounds != null) { boundsByWidget[address] = bounds } else { boundsByWidget.remove(address) } } }
    val onChromeRectChanged = remember { { bounds: Rect? -> chromeRect.value = bounds } }
    return WallSlideEditor(
        isEditablePane,
        sessionStore.session.takeIf { isEditablePane },
        boundsByWidget,
        chromeRect,
        onWidgetBoundsChanged,
        onChromeRectChanged,
    )
}

/** Only the platform card paints slide artwork; game and empty panes do not. */
fun wallPaneDrawsSlide(display: WallViewDisplay): Boolean = display is WallViewDisplay.Platform

/** The editor canvas is hosted only by the non-empty pane that shows the adopted display. */
fun wallPaneHostsEditorCanvas(
    editingThisWall: Boolean,
    paneDisplay: WallViewDisplay,
    adoptedDisplay: WallViewDisplay,
): Boolean = editingThisWall && paneDisplay != WallViewDisplay.Empty && paneDisplay == adoptedDisplay

/**
 * Picks the header of a game card. A logo foreground falls back to the title text when there
 * is no logo, and sits in the column (instead of centred on the card) when [forceTextLayout].
 */
fun resolveWallGameHeader(
    foreground: WallGameForeground,
    hasLogo: Boolean,
    forceTextLayout: Boolean,
): WallGameHeader = when (foreground) {
    WallGameForeground.None -> WallGameHeader.Nothing
    WallGameForeground.Title -> WallGameHeader.TitleText
    WallGameForeground.Logo -> when {
        !hasLogo -> WallGameHeader.TitleText
        forceTextLayout -> WallGameHeader.ColumnLogo
        else -> WallGameHeader.CenteredLogo
    }
}

/**
 * Renders the body of a wall surface — a platform card or a game's content — as a pure
 * function of its inputs. A launched game wins over the browser context; otherwise the
 * context decides between the active game, the platform card and an empty pane.
 *
 * @param wallPlatformState The platform-card state shown when no game is shown.
 * @param wallWidgetState The wall's context and layout/visibility settings.
 * @param bottomChromeInset Measured height of the bottom chrome overlaid on this surface,
 *        read at layout time so the bottom panel clears it.
 */
@Composable
fun WallViewContent(
    activeGame: GameInfo?,
    wallPlatformState: WallPlatformContentState? = null,
    launchedGame: GameInfo? = null,
    wallWidgetState: WallWidgetState = WallWidgetState(),
    onOpenAchievements: (GameInfo) -> Unit = {},
    onPlatformGameSelected: (GameTile, Boolean) -> Unit = { _, _ -> },
    onPlatformGameBoundsChanged: (GameTile, Rect) -> Unit = { _, _ -> },
    onActiveScrollProgressChanged: (() -> Float) -> Unit = {},
    animatingGameId: String? = null,
    slideEditEnabled: Boolean = false,
    bottomChromeInset: () -> Dp = { 0.dp },
    modifier: Modifier = Modifier,
) {
    val context = wallWidgetState.context
    val effective = remember(launchedGame, context, activeGame, wallPlatformState) {
        resolveWallViewDisplay(launchedGame, context, activeGame, wallPlatformState)
    }
    // This level comes from the raw display. Adoption may swap it for the earlier one.
    val level = resolveWallViewLevel(wallWidgetState.context, effective)

    // The adopted target survives recomposition; it is updated after each successful composition.
    val holder = remember { WallPaneAdoptionHolder(WallViewTarget(effective, level)) }
    // This compares against the target adopted by the last committed composition, not against the
    // raw inputs, so an in-place content refresh keeps its earlier level.
    val target = resolveWallPaneAdoption(holder.target, effective, level)
    // The holder is written only after composition succeeds. A composition that is discarded
    // therefore never changes the adopted target.
    SideEffect { holder.target = target }

    val slideEditor = rememberWallSlideEditor(slideEditEnabled, effective)
    val editingThisWall = slideEditor.editingThisWall

    // Only the pane whose display equals the adopted target.display hosts the editor canvas.
    // During a transition, the outgoing pane does not.
    WallPaneTransition(
        target = target,
        modifier = modifier,
        shadowKey = { display -> wallShadowKey(display, wallWidgetState.settings.platform.showBackground) },
        shadow = { display ->
            val paintsSlideArtwork = wallPaneDrawsSlide(display)
            val slideSurface = if (paintsSlideArtwork) SlideSurface.Wall else SlideSurface.WallGame
            val cardVisible = display != WallViewDisplay.Empty
            val cardSurfacePaintsArtwork =
                if (paintsSlideArtwork) {
                    // Reached only for Platform displays, so the safe cast always yields a state,
                    // and its background URI may still be null.
                    cardPaintsArtwork(
                        wallWidgetState.settings.platform.showBackground,
                        (display as? WallViewDisplay.Platform)?.state?.platform?.backgroundImageUri,
                    )
                } else {
                    false
                }
            WholeWindowSlideShadow(slideSurface, cardVisible, cardSurfacePaintsArtwork)
        },
    ) { display ->
        when (display) {
            is WallViewDisplay.Game -> WallGameDefaultContent(
                game = display.game,
                settings = wallWidgetState.settings.game,
                onOpenAchievements = onOpenAchievements,
                bottomInset = bottomChromeInset,
            )

            is WallViewDisplay.Platform -> WallPlatformContent(
                state = display.state,
                settings = wallWidgetState.settings.platform,
                onGameFocused = onPlatformGameSelected,
                onGameTileBoundsChanged = onPlatformGameBoundsChanged,
                onActiveScrollProgressChanged = onActiveScrollProgressChanged,
                animatingGameId = animatingGameId,
                hostsEditorCanvas = wallPaneHostsEditorCanvas(editingThisWall, display, target.display),
            )

            // An empty display draws no body; its shadow is still drawn with cardVisible false.
            WallViewDisplay.Empty -> Unit
        }
    }
}

/**
 * Re-measures the content with the bottom chrome's height subtracted from the available height,
 * while still reporting the full height. The inset is read during the layout pass, so the
 * content re-measures (no recomposition) as the chrome grows or shrinks.
 */
fun Modifier.bottomInsetLayout(inset: () -> Dp): Modifier = layout { measurable, constraints ->
    val insetPx = inset().roundToPx()
    // When the inset is larger than the available height, the maximum is clamped to 0 rather than
    // going negative. Example: maxHeight 1000px with an inset of 120dp at density 2 (240px)
    // measures the content at no more than 760px.
    val maxHeight = (constraints.maxHeight - insetPx).coerceAtLeast(0)
    // The minimum is capped at the new maximum because constraints with minHeight above maxHeight
    // are invalid.
    val minHeight = constraints.minHeight.coerceAtMost(maxHeight)
    val placeable = measurable.measure(constraints.copy(minHeight = minHeight, maxHeight = maxHeight))
    // The layout reports the original maxHeight, not the content's height, so the parent sees an
    // unchanged size. The content sits at the top and the inset area below it stays empty.
    layout(placeable.width, constraints.maxHeight) { placeable.place(0, 0) }
}

/**
 * A hidden state when achievements are disabled also keeps a pending or ready preview from showing
 * the bottom panel.
 */
fun resolveWallRaPreviewState(state: RaPreviewState, showAchievements: Boolean): RaPreviewState =
    if (showAchievements) state else RaPreviewState.Hidden

fun wallBottomPanelVisible(hasMetadata: Boolean, raState: RaPreviewState): Boolean =
    hasMetadata || raState != RaPreviewState.Hidden

/**
 * The default body of a game on the wall: a centred logo, or a column with the header on top
 * and the achievements / metadata panel at the bottom.
 */
@Composable
fun WallGameDefaultContent(
    game: GameInfo,
    settings: WallGameSettings,
    onOpenAchievements: (GameInfo) -> Unit,
    bottomInset: () -> Dp = { 0.dp },
    modifier: Modifier = Modifier,
) {
    val raState = resolveWallRaPreviewState(game.raPreviewState, settings.showAchievements)
    // Achievements can open only when both ids are known.
    val canOpenAchievements = game.romId != null && game.platformId != null
    val hasMetadata = game.metadataValues().hasAny(settings.metadataFields)
    val bottomPanelVisible = wallBottomPanelVisible(hasMetadata, raState)
    // Any enabled metadata field forces the column layout, even when this game has no metadata
    // values to show.
    val forceTextLayout = settings.showsAnyMetadata || bottomPanelVisible
    val header = resolveWallGameHeader(settings.foreground, game.logoUri != null, forceTextLayout)
    Box(modifier = modifier.fillMaxSize()) {
        // CenteredLogo is chosen only when logoUri is non-null, so requireNotNull holds here.
        if (header == WallGameHeader.CenteredLogo) {
            LogoWithShadow(
                logoUri = requireNotNull(game.logoUri),
                contentDescription = game.gameName,
                modifier = Modifier
                    .fillMaxWidth(WALL_CARD_LOGO_FRACTION)
                    .fillMaxHeight(WALL_CARD_LOGO_FRACTION)
                    .align(Alignment.Center),
            )
        } else if (header != WallGameHeader.Nothing || bottomPanelVisible) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .then(if (bottomPanelVisible) Modifier.bottomInsetLayout(bottomInset) else Modifier)
                    .padding(WALL_GAME_TEXT_PADDING),
                verticalArrangement = if (bottomPanelVisible) Arrangement.SpaceBetween else Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                WallGameForegroundHeader(game, header, bottomPanelVisible)
                if (bottomPanelVisible) {
                    // The strip is clickable only for a Ready preview with both ids. Otherwise
                    // null leaves it without a click handler.
                    val onAchievementsClick = if (canOpenAchievements && raState is RaPreviewState.Ready) {
                        { onOpenAchievements(game) }
                    } else {
                        null
                    }
                    WallGameBottomPanel(raState, onAchievementsClick, game, settings, hasMetadata)
                }
            }
        }
    }
}

@Composable
private fun ColumnScope.WallGameForegroundHeader(
    game: GameInfo,
    header: WallGameHeader,
    bottomPanelVisible: Boolean,
) {
    when (header) {
        // Both logo headers get here only when logoUri is non-null.
        WallGameHeader.CenteredLogo, WallGameHeader.ColumnLogo -> {
            Box(
                modifier = Modifier.weight(1f).fillMaxWidth(),
                contentAlignment = Alignment.Center,
            ) {
                LogoWithShadow(
                    logoUri = requireNotNull(game.logoUri),
                    contentDescription = game.gameName,
                    modifier = Modifier.fillMaxWidth(WALL_CARD_LOGO_FRACTION).fillMaxHeight(WALL_CARD_LOGO_FRACTION),
                )
            }
        }

        // A weighted spacer fills the header slot so the bottom panel still sits at the bottom.
        WallGameHeader.Nothing -> Spacer(Modifier.weight(1f))

        WallGameHeader.TitleText -> {
            // With the bottom panel shown, the title is centred in the space above it.
            if (bottomPanelVisible) {
                // Equal weighted spacers above and below split the free height, which centres the
                // title block above the panel.
                Spacer(Modifier.weight(1f))
            }
            Text(
                text = game.gameName,
                color = MaterialTheme.colorScheme.onBackground,
                overflow = TextOverflow.Ellipsis,
                maxLines = WALL_GAME_TITLE_MAX_LINES,
                style = MaterialTheme.typography.displaySmall.readable(TextReadability.Standard),
            )
            Text(
                text = game.platformName,
                modifier = Modifier.padding(top = WALL_GAME_PLATFORM_NAME_TOP_PADDING),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.titleMedium.readable(TextReadability.Standard),
            )
            if (bottomPanelVisible) {
                Spacer(Modifier.weight(1f))
            }
        }
    }
}

@Composable
private fun WallGameBottomPanel(
    raState: RaPreviewState,
    onOpenAchievements: (() -> Unit)?,
    game: GameInfo,
    settings: WallGameSettings,
    hasMetadata: Boolean,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.widthIn(max = dimensionResource(R.dimen.wall_bottom_panel_max_width)),
        verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.wall_bottom_panel_spacing)),
    ) {
        when (raState) {
            is RaPreviewState.Ready -> WallAchievementsPreviewStrip(raState.preview, onOpenAchievements)
            RaPreviewState.Pending -> WallAchievementsPendingStrip()
            RaPreviewState.Hidden -> Unit
        }
        if (hasMetadata) {
            GameInformationCard(Modifier.fillMaxWidth()) {
                GameMetadataPanel(
                    game.gameName,
                    game.metadataValues(),
                    settings.metadataFields,
                    Modifier.padding(dimensionResource(R.dimen.wall_ra_strip_padding)),
                )
            }
        }
    }
}

@Composable
internal fun WallAchievementsPreviewStrip(
    preview: WallGameAchievementsPreview,
    onClick: (() -> Unit)?,
    modifier: Modifier = Modifier,
) {
    // Clickable without taking focus away from the wall.
    val clickModifier = if (onClick != null) {
        // focusProperties comes before clickable so the focus target that clickable adds cannot
        // take focus, while clicks still work.
        Modifier.focusProperties { canFocus = false }.clickable(onClick = onClick)
    } else {
        Modifier
    }
    GameInformationCard(modifier.fillMaxWidth().then(clickModifier)) {
        AchievementSummaryContent(preview, Modifier.fillMaxWidth())
    }
}

@Composable
internal fun WallAchievementsPendingStrip(modifier: Modifier = Modifier) {
    LauncherChromeChip(
        role = ChromeSurfaceRole.QuietChrome,
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(dimensionResource(R.dimen.wall_ra_strip_corner_radius)),
    ) {
        LinearProgressIndicator(
            modifier = Modifier
                .fillMaxWidth()
                .padding(dimensionResource(R.dimen.wall_ra_strip_padding))
                .alpha(WALL_RA_PENDING_CONTENT_ALPHA),
            trackColor = MaterialTheme.colorScheme.onSurface.copy(alpha = WALL_RA_PROGRESS_TRACK_ALPHA),
        )
    }
}

@Composable
private fun WallPlatformContent(
    state: WallPlatformContentState,
    settings: WallPlatformSettings,
    onGameFocused: (GameTile, Boolean) -> Unit,
    onGameTileBoundsChanged: (GameTile, Rect) -> Unit,
    onActiveScrollProgressChanged: (() -> Float) -> Unit,
    animatingGameId: String?,
    hostsEditorCanvas: Boolean = false,
    modifier: Modifier = Modifier,
) {
    val platform = state.platform
    val paintsArtwork = cardPaintsArtwork(settings.showBackground, platform.backgroundImageUri)
    val localHazeState = LocalHazeState.current
    // Artwork gets its own haze source; otherwise the ambient haze state is used.
    val artworkHazeState = rememberHazeStateForCurrentPlatform().takeIf { paintsArtwork }
    val background = wallCardBackgroundColor(settings.showBackground, platform.colorHex)
    WallSlidePane(
        state,
        settings,
        true,
        hostsEditorCanvas,
        background,
        artworkHazeState ?: localHazeState,
        animatingGameId,
        onGameFocused,
        onGameTileBoundsChanged,
        onActiveScrollProgressChanged,
        modifier,
    ) {
        if (paintsArtwork) {
            AsyncImage(
                model = platform.backgroundImageUri,
                contentDescription = null,
                modifier = Modifier
                    .fillMaxSize()
                    .then(if (artworkHazeState != null) Modifier.hazeSource(artworkHazeState) else Modifier),
                contentScale = ContentScale.Crop,
            )
        }
    }
}

/**
 * Backing colour of the wall card when its background is shown: the platform colour tinted,
 * or the theme's surface variant when the platform has no parseable colour. Null when hidden.
 */
@Composable
fun wallCardBackgroundColor(showBackground: Boolean, colorHex: String?): Color? =
    if (showBackground) {
        // A platform colour is tinted at 0.15 alpha; the surface-variant fallback at 0.18. A null
        // result means no backing colour is drawn.
        wallPlatformFallbackColor(colorHex)?.copy(alpha = WALL_CARD_TINT_ALPHA)
            ?: MaterialTheme.colorScheme.surfaceVariant.copy(alpha = WALL_CARD_SURFACE_TINT_ALPHA)
    } else {
        null
    }

/** Draws the logo over a dark silhouette of itself. */
@Composable
private fun LogoWithShadow(
    logoUri: String,
    contentDescription: String,
    modifier: Modifier = Modifier,
) {
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        // The silhouette is drawn first so it lies beneath the logo. SrcIn keeps only the logo's
        // alpha shape, filled with black at 55% alpha.
        AsyncImage(
            model = logoUri,
            contentDescription = null,
            modifier = Modifier.fillMaxSize().logoSilhouetteLayer(),
            contentScale = ContentScale.Fit,
            colorFilter = ColorFilter.tint(Color.Black.copy(alpha = 0.55f), BlendMode.SrcIn),
        )
        AsyncImage(
            model = logoUri,
            contentDescription = contentDescription,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Fit,
        )
    }
}

/**
 * A name over artwork uses the stronger readability treatment.
 */
fun wallPlatformNameFallbackReadability(nameOverArtwork: Boolean): TextReadability =
    if (nameOverArtwork) TextReadability.Strong else TextReadability.Standard

/**
 * Builds the platform card state for the active platform. A collection's preview list takes
 * precedence over the platform's own when the collection map has an entry for it.
 */
fun buildWallPlatformContentState(
    activePlatformInfo: PlatformInfo?,
    platformPreviewGames: Map<String, List<GameTile>>,
    platformLastPlayedGames: Map<String, GameTile>,
    collectionPreviewGames: Map<String, List<GameTile>> = emptyMap(),
): WallPlatformContentState? {
    // With no active platform there is no card state.
    if (activePlatformInfo == null) return null
    val platformId = activePlatformInfo.platformId
    // The check uses containsKey rather than a null test. A collection entry that maps to an empty
    // list therefore gives an empty preview instead of falling back to the platform's games.
    val previewGames = if (collectionPreviewGames.containsKey(platformId)) {
        collectionPreviewGames[platformId].orEmpty()
    } else {
        platformPreviewGames[platformId].orEmpty()
    }
    return WallPlatformContentState(activePlatformInfo, previewGames, platformLastPlayedGames[platformId])
}

fun resolveWallViewDisplay(
    launchedGame: GameInfo?,
    context: WallViewContext,
    activeGame: GameInfo?,
    wallPlatformState: WallPlatformContentState?,
): WallViewDisplay {
    // A launched game wins in every context, ahead of the active game and the platform card.
    if (launchedGame != null) return WallViewDisplay.Game(launchedGame)
    return when (context) {
        WallViewContext.GameBrowser -> when {
            activeGame != null -> WallViewDisplay.Game(activeGame)
            wallPlatformState != null -> WallViewDisplay.Platform(wallPlatformState)
            else -> WallViewDisplay.Empty
        }

        WallViewContext.PlatformBrowser ->
            if (wallPlatformState != null) WallViewDisplay.Platform(wallPlatformState) else WallViewDisplay.Empty
    }
}

/** Parses the platform colour; an absent or unparseable value yields null. */
private fun wallPlatformFallbackColor(colorHex: String?): Color? {
    // A null colour skips parsing. parseColor throws for unknown formats, and runCatching turns
    // that into null, so the theme fallback is used instead.
    val parsed = runCatching { colorHex?.let { android.graphics.Color.parseColor(it) } }.getOrNull()
    return parsed?.let { Color(it) }
}
