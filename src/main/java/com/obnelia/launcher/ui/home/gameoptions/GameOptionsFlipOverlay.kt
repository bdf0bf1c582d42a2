/*
 * Shows the game options popup for one game, either arriving by a card-flip animation from a
 * source tile or appearing directly, and keeps focus, Back presses and host notifications
 * consistent while it is open. GameOptionsFlipOverlay owns the popup-wide state (fullscreen
 * preview, confirmation request, settings modal host, focus flags and a focus restore token) and
 * shares those state holders with GameFlipOverlayFocusContent and GameOptionsFlipSurface.
 * CardFlipOverlay runs the animation, with GameOptionsFrontFaceCard and GameFrontFaceOutline
 * redrawing the source tile as its front face. rememberGameOptionsDisplayAspect measures a cover's
 * real aspect ratio with an invisible image probe.
 */
package com.obnelia.launcher.ui.home.gameoptions

import android.net.Uri
import android.view.HapticFeedbackConstants
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import coil.size.Size
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.ui.home.CoverAspectRatioCache
import com.obnelia.launcher.ui.home.GameCardOutlineSpec
import com.obnelia.launcher.ui.home.GameOptionsFlipState
import com.obnelia.launcher.ui.home.GameTile
import com.obnelia.launcher.ui.home.OverlayBlurFillImage
import com.obnelia.launcher.ui.home.OverlayRenderState
import com.obnelia.launcher.ui.home.coverMemoryCacheKey
import com.obnelia.launcher.ui.home.gameCardOutline
import com.obnelia.launcher.ui.home.gameCardOutlineFrame
import com.obnelia.launcher.ui.home.normalizeSignedDegrees
import com.obnelia.launcher.ui.home.rememberGameCardOutline
import com.obnelia.launcher.ui.home.rememberGamepadDropdownHostState
import com.obnelia.launcher.ui.home.rememberOverlayRenderState
import com.obnelia.launcher.ui.home.rememberStaticOutlineAngle
import com.obnelia.launcher.ui.home.background.LocalHazeState
import com.obnelia.launcher.ui.home.background.LocalWallpaperOnlyHazeState
import com.obnelia.launcher.ui.home.gameoptions.mediascrape.GameMediaScrapeCallbacks
import com.obnelia.launcher.ui.home.gameoptions.mediascrape.GameMediaScrapePickerState
import com.obnelia.launcher.ui.home.settings.LocalSettingsModalHost
import com.obnelia.launcher.ui.home.settings.SettingsModalHostState
import com.obnelia.launcher.ui.overlay.CardFlipMath
import com.obnelia.launcher.ui.overlay.CardFlipOverlay
import kotlinx.coroutines.delay

// Delay before restoring focus after a picker closes.
private const val GAME_MEDIA_SCRAPE_REFOCUS_DELAY_MS = 50L

private const val GAME_OPTIONS_SURFACE_ALPHA = 1f

/**
 * Visible while the flip is active or a GameOptionsUiState exists. Returning early when neither
 * holds drops every remembered state and effect below from composition, so the dispose handlers
 * report the fullscreen viewer, confirmation and dropdown as hidden, and the next opening starts
 * from fresh state. Dismissal goes through requestDismiss; when a flip is active, onDismiss is
 * only called from the lambda passed as CardFlipOverlay's third argument, after flipState.reset().
 */
@Composable
internal fun GameOptionsFlipOverlay(
    flipState: GameOptionsFlipState,
    gameOptionsState: GameOptionsUiState?,
    metadataCallbacks: GameOptionsMetadataCallbacks,
    mediaCallbacks: GameOptionsMediaCallbacks,
    overlayOverrideCallbacks: GameOptionsOverlayOverrideCallbacks,
    mediaEditCallbacks: GameOptionsMediaEditCallbacks,
    audioCallbacks: GameOptionsAudioCallbacks,
    collectionCallbacks: GameOptionsCollectionCallbacks,
    headerCallbacks: GameOptionsHeaderCallbacks,
    overlayCallbacks: GameOptionsOverlayCallbacks,
    gameMediaScrapeState: GameMediaScrapePickerState,
    gameMediaScrapeCallbacks: GameMediaScrapeCallbacks,
    onDismiss: () -> Unit,
    onSave: () -> Unit,
    onOpenSettings: () -> Unit = {},
) {
    val flip = flipState.flip
    val overlayVisible = flipState.isActive || gameOptionsState != null
    if (!overlayVisible) return
    val gameMediaScrapeOpen = gameMediaScrapeState.isOpen
    // A non-null overlayPickerRequest counts as the overlay picker being open; both flags feed the
    // Back chain and the BackHandler guard below.
    val overlayPickerOpen = gameOptionsState?.overlayPickerRequest != null

    // Kept as State objects rather than plain values so the same holders can be handed to child
    // composables, which read and change them; the delegated vars are this function's view of the
    // same values.
    val fullscreenPreviewState = remember {
        mutableStateOf<FullscreenPreviewRequest?>(null)
    }
    var fullscreenPreview by fullscreenPreviewState
    // Also runs on first composition with a null preview, so the host first hears false.
    LaunchedEffect(fullscreenPreview) {
        overlayCallbacks.onFullscreenViewerVisibilityChanged(fullscreenPreview != null)
    }
    // Runs only when this part leaves composition, so a preview still showing when the overlay
    // hides is reported as closed.
    DisposableEffect(Unit) {
        onDispose {
            overlayCallbacks.onFullscreenViewerVisibilityChanged(false)
        }
    }

    val activeConfirmationState = remember {
        mutableStateOf<GameOptionsConfirmationRequest?>(null)
    }
    var activeConfirmation by activeConfirmationState
    val settingsModalHost = remember { SettingsModalHostState() }
    // The host sees one combined flag: true while a confirmation request or the settings modal is
    // showing. Example: no confirmation and a visible modal give true; both gone give false.
    LaunchedEffect(
        activeConfirmation,
        settingsModalHost.isVisible,
    ) {
        overlayCallbacks.onConfirmationVisibilityChanged(
            activeConfirmation != null || settingsModalHost.isVisible,
        )
    }
    DisposableEffect(Unit) {
        onDispose {
            overlayCallbacks.onConfirmationVisibilityChanged(false)
        }
    }
    // Built fresh on each recomposition and passed to GameOptionsFlipSurface. Fullscreen image and
    // confirmation requests are caught here and stored in this overlay's own state, so the viewer
    // and dialog live with the overlay; the other four callbacks pass straight through to the
    // host's overlayCallbacks.
    val childOverlayCallbacks =
        object : GameOptionsOverlayCallbacks {
            override val onShowFullscreenImage: (String, Boolean) -> Unit = { uri, flag ->
                fullscreenPreview = FullscreenPreviewRequest(uri, flag)
            }
            override val onRequestConfirmation: (GameOptionsConfirmationRequest) -> Unit = {
                activeConfirmation = it
            }
            override val onDropdownVisibilityChanged =
                overlayCallbacks.onDropdownVisibilityChanged
            override val onFullscreenViewerVisibilityChanged =
                overlayCallbacks.onFullscreenViewerVisibilityChanged
            override val onConfirmationVisibilityChanged =
                overlayCallbacks.onConfirmationVisibilityChanged
            override val onOverlayFocusChanged =
                overlayCallbacks.onOverlayFocusChanged
        }
    val windowMetrics = rememberGameOptionsWindowMetrics()
    val density = LocalDensity.current
    // Pixel bounds for the popup, recomputed only when the window metrics or density change, and
    // handed to CardFlipOverlay as targetBounds. Each dp value is converted with the current
    // density, so at density 2 a 400.dp dialog width becomes 800f.
    val analyticTargetBounds =
        remember(windowMetrics, density) {
            CardFlipMath.centeredWindowBounds(
                with(density) { windowMetrics.screenWidth.toPx() },
                with(density) { windowMetrics.screenHeight.toPx() },
                with(density) { windowMetrics.dialogWidth.toPx() },
                with(density) { windowMetrics.dialogMaxHeight.toPx() },
            )
        }
    val view = LocalView.current
    val soundManager = LocalSoundManager.current
    val focusManager = LocalFocusManager.current
    val dropdownHostState = rememberGamepadDropdownHostState()
    // Handed to GameFlipOverlayFocusContent; the open effect requests focus on it before stepping
    // focus into the card.
    val sentinelFocusRequester = remember { FocusRequester() }
    // True only while a descendant of the host, not the host node itself, holds focus. It is
    // written by the host's onFocusChanged and read by the open effect's retry loop.
    val overlayHasFocusState = remember { mutableStateOf(false) }
    var overlayHasFocus by overlayHasFocusState
    // Its value has no meaning of its own: each increment is a signal for the composables given
    // overlayFocusRestoreTokenState. It is bumped when the settings modal closes, when either
    // picker closes, and when a child loses focus while the overlay should keep it.
    val overlayFocusRestoreTokenState = remember { mutableStateOf(0) }
    var overlayFocusRestoreToken by overlayFocusRestoreTokenState
    // Previous value of the child-focus flag, kept so onFocusChanged can spot the moment child
    // focus is lost.
    var hadOverlayChildFocus by remember { mutableStateOf(false) }
    var settingsModalWasVisible by remember { mutableStateOf(false) }

    // Bump the focus restore token once the settings modal closes.
    LaunchedEffect(settingsModalHost.isVisible) {
        // The was-visible flag limits the bump to a visible-to-hidden change; the first run with
        // the modal already hidden does nothing.
        if (settingsModalHost.isVisible) {
            settingsModalWasVisible = true
        } else if (settingsModalWasVisible) {
            settingsModalWasVisible = false
            overlayFocusRestoreToken += 1
        }
    }
    var gameMediaScrapeWasOpen by remember { mutableStateOf(false) }
    // Restore focus shortly after the media scrape picker closes.
    LaunchedEffect(gameMediaScrapeOpen) {
        // If the picker reopens during the delay, the key change cancels this coroutine and the
        // bump is skipped.
        if (gameMediaScrapeOpen) {
            gameMediaScrapeWasOpen = true
        } else if (gameMediaScrapeWasOpen) {
            gameMediaScrapeWasOpen = false
            delay(GAME_MEDIA_SCRAPE_REFOCUS_DELAY_MS)
            overlayFocusRestoreToken += 1
        }
    }
    var overlayPickerWasOpen by remember { mutableStateOf(false) }
    // Restore focus shortly after the overlay picker closes.
    LaunchedEffect(overlayPickerOpen) {
        // Same edge detection and delay constant as the scrape picker effect, keyed on the overlay
        // picker instead.
        if (overlayPickerOpen) {
            overlayPickerWasOpen = true
        } else if (overlayPickerWasOpen) {
            overlayPickerWasOpen = false
            delay(GAME_MEDIA_SCRAPE_REFOCUS_DELAY_MS)
            overlayFocusRestoreToken += 1
        }
    }
    // A flip source needs both a game and recorded source bounds; the outline is only carried over
    // when the source tile also showed one.
    val animatingGame = flipState.game
    val hasFlipSource =
        animatingGame != null && flip.sourceBounds != null
    val carriesSourceOutline =
        hasFlipSource && flipState.sourceShowsOutline
    // The source tile's own corner radius, when the flip recorded one, is where the animation
    // starts; the target radius is where it ends.
    val sourceCornerRadius =
        flip.sourceCornerRadiusDp?.dp
            ?: dimensionResource(R.dimen.game_options_corner_radius_sm)
    val targetCornerRadius = dimensionResource(R.dimen.settings_popup_shell_corner_radius)
    // Only built while a game is animating; with no game the front-face lambdas below become null.
    val overlayState =
        animatingGame?.let { game ->
            val displayAspect = rememberGameOptionsDisplayAspect(game)
            rememberOverlayRenderState(game, displayAspect, false)
        }
    // Carries the source tile's spin angle, passed through normalizeSignedDegrees, onto the front
    // face while spinning is active; a missing angle counts as 0f, and with spinning inactive the
    // face starts at 0f.
    val spinResetRotation =
        if (overlayState?.spinActive == true) {
            normalizeSignedDegrees(flipState.sourceSpinRotationDeg ?: 0f)
        } else {
            0f
        }
    val spinTerms = animatingGame?.let { OverlayRenderState.resolveSpinTerms(it) }
    // resolveSpinTerms decides which layers take that angle, the cover, the overlay, both or
    // neither; a layer that does not spin gets 0f.
    val coverSpinResetRotation =
        if (spinTerms?.coverSpins == true) spinResetRotation else 0f
    val overlaySpinResetRotation =
        if (spinTerms?.overlaySpins == true) spinResetRotation else 0f
    // Report dropdown visibility to the host.
    LaunchedEffect(dropdownHostState.isVisible) {
        overlayCallbacks.onDropdownVisibilityChanged(dropdownHostState.isVisible)
    }
    // Makes sure the host is told the dropdown is gone when the overlay leaves composition.
    DisposableEffect(Unit) {
        onDispose {
            overlayCallbacks.onDropdownVisibilityChanged(false)
        }
    }
    // Lets the host know whether focus currently sits inside the overlay.
    LaunchedEffect(overlayHasFocus) {
        overlayCallbacks.onOverlayFocusChanged(overlayHasFocus)
    }
    // Pull focus into the overlay whenever it opens.
    val overlayOpenKey = when {
        // While the flip has a game it takes precedence. The key differs between the flip and
        // popup forms, so the focus pull reruns when the source moves from flipState.game to
        // gameOptionsState, even for the same game id.
        flipState.game != null -> "flip:${flipState.game?.id}"
        gameOptionsState != null -> "popup:${gameOptionsState.game.id}"
        else -> null
    }
    LaunchedEffect(overlayOpenKey) {
        if (overlayOpenKey == null) return@LaunchedEffect
        // requestFocusFromTouch takes the view out of touch mode, so focus can land and be shown
        // even if the last input was a touch.
        view.requestFocusFromTouch()
        sentinelFocusRequester.safeRequestFocus()
        // Let the card compose its focusable children first.
        repeat(3) { withFrameNanos {} }
        // Step focus down into the card, one frame per try, at most 20 tries.
        var attempts = 0
        // overlayHasFocus is state written by onFocusChanged, so it is read again on each pass;
        // the frame wait lets that write land before the next check.
        while (!overlayHasFocus && attempts < 20) {
            focusManager.moveFocus(FocusDirection.Down)
            withFrameNanos {}
            attempts++
        }
    }

    // Shared by the scrim click, the Back chain and GameOptionsFlipSurface. It does nothing while
    // a save runs or a closing flip is already under way, so repeated presses cannot restart the
    // close. Otherwise it plays the back sound and a tick haptic, then starts the flip's closing
    // animation or, with no active flip, dismisses at once.
    val requestDismiss: () -> Unit = {
        when {
            gameOptionsState?.isSaving == true -> Unit
            flip.isActive && flip.isClosing -> Unit
            else -> {
                soundManager.playBackSound()
                view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
                if (flip.isActive) {
                    // The argument is true unless the state asks for the detached close animation;
                    // a null state also gives true.
                    flipState.startClosing(gameOptionsState?.shouldUseDetachedCloseAnimation != true)
                } else {
                    onDismiss()
                }
            }
        }
    }

    // Back closes the innermost open task first, then dismisses the overlay.
    val onBack: () -> Unit = {
        if (gameOptionsState?.isSaving != true) {
            // While saving, Back is swallowed. Example: with media edit mode on, the first Back
            // only turns edit mode off; a second Back, with metadata editing also off, starts the
            // dismissal.
            when {
                gameMediaScrapeOpen -> gameMediaScrapeCallbacks.onDismiss()
                overlayPickerOpen -> overlayOverrideCallbacks.onDismissPicker()
                gameOptionsState?.isEditingMedia == true -> mediaEditCallbacks.onToggleMediaEditMode()
                gameOptionsState?.isEditing == true -> metadataCallbacks.onExitEdit()
                else -> requestDismiss()
            }
        }
    }
    // Stand down while a dropdown, the scrape picker or the overlay picker is open.
    BackHandler(
        enabled =
            overlayVisible &&
                !dropdownHostState.isVisible &&
                !gameMediaScrapeOpen &&
                !overlayPickerOpen,
    ) {
        onBack()
    }

    // LocalSettingsModalHost lets descendants reach this overlay's settingsModalHost, whose
    // visibility drives the confirmation report and the focus restore effect above.
    CompositionLocalProvider(
        // Clear the haze states for the overlay subtree.
        LocalHazeState provides null,
        LocalWallpaperOnlyHazeState provides null,
        LocalSettingsModalHost provides settingsModalHost,
    ) {
        // Full-screen layer around the card: focus cannot leave it, it forms one focus group that
        // is itself focusable, and a click anywhere outside the card dismisses.
        val hostModifier =
            Modifier
                // Keep focus from leaving the overlay subtree.
                .focusProperties {
                    exit = { FocusRequester.Cancel }
                }
                .focusGroup()
                .focusable()
                .onFocusChanged { focusState ->
                    val childHasFocus = focusState.hasFocus && !focusState.isFocused
                    // Focus on a descendant rather than on the host node itself. Example: focus
                    // moving from a button onto the host gives hasFocus true and isFocused true,
                    // so childHasFocus is false, and with the previous flag true lostChildFocus is
                    // true.
                    val lostChildFocus = hadOverlayChildFocus && !childHasFocus
                    overlayHasFocus = childHasFocus
                    // A restore is only asked for while the overlay is visible, not closing and no
                    // dropdown is showing; in those states the loss is left alone.
                    if (lostChildFocus &&
                        overlayVisible &&
                        !flip.isClosing &&
                        !dropdownHostState.isVisible
                    ) {
                        overlayFocusRestoreToken += 1
                    }
                    // Stored last so the next callback compares against this event's result.
                    hadOverlayChildFocus = childHasFocus
                }
                .clickable(
                    interactionSource =
                        remember {
                            // No indication, so scrim clicks show no ripple.
                            MutableInteractionSource()
                        },
                    indication = null,
                    onClick = requestDismiss,
                )
        // Fixed to the dialog width and maximum height, the same sizes used for
        // analyticTargetBounds.
        val cardModifier =
            Modifier
                .width(windowMetrics.dialogWidth)
                .height(windowMetrics.dialogMaxHeight)
                // Swallow clicks on the card so they don't reach the scrim.
                .clickable(
                    interactionSource =
                        remember {
                            MutableInteractionSource()
                        },
                    indication = null,
                ) {}
        // frontFace is null without a flip source or render state, and frontFaceOverlay is also
        // null when the source showed no outline, leaving CardFlipOverlay nothing to draw in those
        // slots.
        CardFlipOverlay(
            flip,
            targetCornerRadius,
            sourceCornerRadius,
            {
                flipState.reset()
                onDismiss()
            },
            hostModifier,
            cardModifier,
            targetBounds = analyticTargetBounds,
            frontFace =
                if (hasFlipSource && overlayState != null && animatingGame != null) {
                    { cornerRadius: Dp ->
                        GameOptionsFrontFaceCard(
                            animatingGame,
                            overlayState,
                            cornerRadius,
                            coverSpinResetRotation,
                            overlaySpinResetRotation,
                            flipState.sourceCoverDecodeSize,
                        )
                    }
                } else {
                    null
                },
            frontFaceOverlay =
                if (carriesSourceOutline && overlayState != null && animatingGame != null) {
                    { cornerRadius: Dp ->
                        GameFrontFaceOutline(
                            animatingGame,
                            overlayState.overlayActive,
                            overlaySpinResetRotation,
                            cornerRadius,
                        )
                    }
                } else {
                    null
                },
            content = {
                GameFlipOverlayFocusContent(
                    overlayVisible,
                    sentinelFocusRequester,
                    dropdownHostState,
                    settingsModalHost,
                    gameMediaScrapeOpen,
                    gameMediaScrapeState,
                    gameMediaScrapeCallbacks,
                    gameOptionsState,
                    fullscreenPreviewState,
                    overlayFocusRestoreTokenState,
                    activeConfirmationState,
                    overlayOverrideCallbacks,
                )(this)
            },
        ) {
            // GameFlipOverlayFocusContent and GameOptionsFlipSurface each return a composable
            // lambda that is invoked at once. Both receive the same state holders, so a preview,
            // confirmation or token bump set on either side is seen by the other and by this
            // function.
            GameOptionsFlipSurface(
                gameOptionsState,
                windowMetrics,
                flip,
                overlayPickerOpen,
                dropdownHostState,
                metadataCallbacks,
                mediaCallbacks,
                overlayOverrideCallbacks,
                mediaEditCallbacks,
                audioCallbacks,
                collectionCallbacks,
                headerCallbacks,
                childOverlayCallbacks,
                settingsModalHost,
                requestDismiss,
                onSave,
                onOpenSettings,
                overlayHasFocusState,
                overlayFocusRestoreTokenState,
                fullscreenPreviewState,
                activeConfirmationState,
            )(it)
        }
    }
}

/**
 * Returns the width-to-height ratio to draw a game's cover at. It starts from
 * CoverAspectRatioCache, measures the image with an invisible probe, and falls back to
 * game.aspectRatio while no positive ratio is known. Each caller composes its own probe.
 */
@Composable
private fun rememberGameOptionsDisplayAspect(
    game: GameTile,
): Float {
    // Keyed by game id only, so a changed cover URI for the same game keeps the earlier value
    // until a new probe succeeds.
    val coverAspectState = remember(game.id) {
        mutableStateOf(CoverAspectRatioCache.get(game.coverArtUri))
    }
    val context = LocalContext.current
    val density = LocalDensity.current
    val probeSize = dimensionResource(R.dimen.game_options_cover_aspect_probe_size)
    // At least 1 px, so a zero-sized probe dimension still gives a valid request size.
    val probeSizePx = remember(density, probeSize) {
        with(density) { probeSize.roundToPx() }.coerceAtLeast(1)
    }
    val probeRequest = remember(
        game.id,
        game.coverArtUri,
        probeSizePx,
        context,
    ) {
        // Null for a missing or blank URI; the probe then has no cover to measure, and the result
        // rests on the cache or game.aspectRatio.
        game.coverArtUri
            ?.takeIf { it.isNotBlank() }
            ?.let { coverArtUri ->
                ImageRequest.Builder(context)
                    .data(Uri.parse(coverArtUri))
                    .size(Size(probeSizePx, probeSizePx))
                    .crossfade(false)
                    .build()
            }
    }

    // Invisible probe that measures the cover's real aspect ratio.
    AsyncImage(
        model = probeRequest,
        contentDescription = null,
        modifier = Modifier.size(0.dp),
        onSuccess = { success ->
            val drawable = success.result.drawable
            if (drawable.intrinsicWidth > 0 && drawable.intrinsicHeight > 0) {
                // Only the ratio of the decoded drawable's sides is used, clamped to 0.4..2.5.
                // Example: a 600x900 image gives about 0.667, while a 3000x1000 image gives 3.0
                // and is stored as 2.5.
                coverAspectState.value =
                    (
                        drawable.intrinsicWidth.toFloat() /
                            drawable.intrinsicHeight
                        ).coerceIn(0.4f, 2.5f)
                // The cache gets the raw pixel sizes, not the clamped ratio.
                CoverAspectRatioCache.record(
                    game.coverArtUri,
                    drawable.intrinsicWidth,
                    drawable.intrinsicHeight,
                )
            }
        },
    )

    // A non-positive stored ratio is ignored in favour of the game's own aspect ratio.
    return coverAspectState.value
        ?.takeIf { it > 0f }
        ?: game.aspectRatio
}

/**
 * Redraws the source tile as the flip's front face: the cover, with an optional blur fill behind
 * it, inside the render state's content mask, the overlay image above it, and each layer rotated
 * by its own spin angle. Without a cover URI it shows the game's accent color with its title.
 */
@Composable
private fun GameOptionsFrontFaceCard(
    game: GameTile,
    overlayVisual: OverlayRenderState,
    cornerRadius: Dp,
    coverSpinDegrees: Float,
    overlaySpinDegrees: Float,
    renderSize: Size,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // The same key serves as memory cache key and placeholder key, so a bitmap already cached for
    // this URI and size can show while the request runs; renderSize comes from the flip state's
    // source cover decode size.
    val coverImageRequest =
        remember(game.id, game.coverArtUri, renderSize, context) {
            game.coverArtUri
                ?.takeIf { it.isNotBlank() }
                ?.let { coverArtUri ->
                    val memoryCacheKey =
                        coverMemoryCacheKey(coverArtUri, renderSize)
                    ImageRequest.Builder(context)
                        .data(Uri.parse(coverArtUri))
                        .size(renderSize)
                        .memoryCacheKey(memoryCacheKey)
                        .placeholderMemoryCacheKey(memoryCacheKey)
                        .crossfade(false)
                        .build()
                }
        }
    // No custom cache key here; the request only exists for a non-blank overlay URI.
    val overlayImageRequest =
        remember(game.id, game.overlayUri,
            renderSize,
            context,
        ) {
            game.overlayUri
                ?.takeIf { it.isNotBlank() }
                ?.let { overlayUri ->
                    ImageRequest.Builder(context)
                        .data(Uri.parse(overlayUri))
                        .size(renderSize)
                        .crossfade(false)
                        .build()
                }
        }
    val displayAspectRatio = rememberGameOptionsDisplayAspect(game)
    // With preserveOverlayFrame the frame fills the card. Otherwise it fills width when the cover
    // is at least as wide as game.aspectRatio, height when narrower, then takes the cover ratio.
    // Example: game ratio 0.75 and cover 1.0 give a full-width square; cover 0.5 gives full height
    // with half that width.
    val frameModifier =
        if (overlayVisual.preserveOverlayFrame) {
            Modifier.fillMaxSize()
        } else {
            Modifier
                .then(
                    if (displayAspectRatio >= game.aspectRatio) {
                        Modifier.fillMaxWidth()
                    } else {
                        Modifier.fillMaxHeight()
                    },
                )
                .aspectRatio(displayAspectRatio)
        }
    Box(
        modifier = modifier.clip(RoundedCornerShape(cornerRadius)),
        contentAlignment = Alignment.Center,
    ) {
        if (!game.coverArtUri.isNullOrBlank()) {
            Box(modifier = frameModifier) {
                // The content mask covers only the cover layers; the overlay image is drawn
                // outside this box.
                Box(
                    modifier =
                        Modifier
                            .fillMaxSize()
                            .then(overlayVisual.contentMaskModifier),
                ) {
                    if (overlayVisual.needsBlurFill) {
                        // The blur fill turns by the cover's angle so both stay aligned.
                        OverlayBlurFillImage(
                            game.coverArtUri?.takeIf { it.isNotBlank() }?.let { Uri.parse(it) },
                            renderSize,
                            overlayVisual.blurFillModifier
                                .graphicsLayer { rotationZ = coverSpinDegrees },
                        )
                    }
                    AsyncImage(
                        model = coverImageRequest,
                        contentDescription = game.title,
                        modifier =
                            overlayVisual.coverModifier
                                .graphicsLayer {
                                    rotationZ = coverSpinDegrees
                                    compositingStrategy = CompositingStrategy.Offscreen
                                },
                        placeholder = ColorPainter(Color(0x4D1F2933)),
                        error = ColorPainter(Color(0x4D1F2933)),
                        contentScale = ContentScale.Fit,
                    )
                }
                // The overlay turns by its own angle and is stretched to its modifier's bounds;
                // the transparent placeholder and error keep the cover visible while it loads or
                // if it fails.
                if (overlayVisual.overlayActive) {
                    AsyncImage(
                        model = overlayImageRequest,
                        contentDescription =
                            stringResource(
                                R.string.overlay_applied_content_description,
                                game.title,
                            ),
                        modifier =
                            overlayVisual.overlayModifier
                                .graphicsLayer {
                                    rotationZ = overlaySpinDegrees
                                    compositingStrategy = CompositingStrategy.Offscreen
                                },
                        placeholder = ColorPainter(Color.Transparent),
                        error = ColorPainter(Color.Transparent),
                        contentScale = ContentScale.FillBounds,
                    )
                }
            }
        } else {
            // No cover: the accent color fills the card, with up to three lines of title.
            Box(
                modifier =
                    Modifier
                        .fillMaxSize()
                        .background(game.accent),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = game.title,
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onPrimary,
                    textAlign = TextAlign.Center,
                    maxLines = 3,
                    overflow = TextOverflow.Ellipsis,
                    modifier =
                        Modifier.padding(
                            dimensionResource(
                                R.dimen.game_options_placeholder_title_padding,
                            ),
                        ),
                )
            }
        }
    }
}

/**
 * Draws the tile's outline over the front face through an empty box matched to the parent's size.
 * The spec repeats the tile's cover, overlay and mask URIs, marks the image as loaded, turns the
 * outline on and uses a static angle; isSelected becomes the spec's overlayActive, which the
 * caller takes from the render state.
 */
@Composable
private fun BoxScope.GameFrontFaceOutline(
    game: GameTile,
    isSelected: Boolean,
    overlaySpinDegrees: Float,
    cornerRadius: Dp,
) {
    val density = LocalDensity.current
    // The border width dimension is converted to pixels with the current density for the outline
    // spec.
    val borderWidthPx = with(density) {
        dimensionResource(R.dimen.game_card_border_width).toPx()
    }
    val outlineState = rememberGameCardOutline(
        GameCardOutlineSpec(
            coverUri = game.coverArtUri,
            overlayUri = game.overlayUri,
            overlayMaskUri = game.overlayMaskUri,
            overlayActive = isSelected,
            overlayRotation = overlaySpinDegrees,
            outlineEnabled = true,
            imageLoaded = true,
            frameAspectRatio = 0f,
            cornerRadius = cornerRadius,
            borderWidthPx = borderWidthPx,
        ),
        rememberStaticOutlineAngle(),
    )
    Box(
        modifier =
            Modifier
                .matchParentSize()
                .gameCardOutlineFrame(outlineState)
                .gameCardOutline(outlineState),
    )
}
