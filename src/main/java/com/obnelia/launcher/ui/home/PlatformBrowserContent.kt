/*
 * Draws the home-screen platform carousel, with one full-screen card per platform. The card
 * changes with the caller's active index or a horizontal swipe, and a tap starts a timed entry
 * animation. PlatformBrowserContent holds the transition state: a locked display index, the tapped
 * page, and one-shot flags for navigation and completion. It feeds AnimatedContent, which gets its
 * slide direction from platformSwitchDirection and draws a PlatformCard for each page.
 * PlatformCard picks a background image or video with platformSlideBackgroundUri, keeps the last
 * loaded painter as a placeholder, and passes haze state and the foreground to
 * PlatformCardBoxContent.
 */
package com.obnelia.launcher.ui.home

import android.view.HapticFeedbackConstants
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.request.ImageRequest
import com.obnelia.launcher.R
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.managers.PlatformNavigationDirection
import com.obnelia.launcher.support.isVideoBackgroundUri
import com.obnelia.launcher.ui.home.background.LocalHazeState
import com.obnelia.launcher.ui.home.background.LoopingVideoBackground
import com.obnelia.launcher.ui.home.background.VideoBackgroundPlaybackFailures
import com.obnelia.launcher.ui.home.background.rememberHazeStateForCurrentPlatform
import com.obnelia.launcher.ui.home.slidelayout.LocalSlideLayoutEditorStore
import com.obnelia.launcher.ui.image.AnimatedAsyncImage
import com.obnelia.launcher.ui.util.unclippedBoundsInRoot
import dev.chrisbanes.haze.hazeSource
import kotlinx.coroutines.flow.first

/**
 * Returns 1 to move forward, -1 to move backward and 0 for no move, taking the shorter way round a
 * ring of count items; from 4 to 0 with count 5 gives rotated 1 and backward 4, so 1, while from 0
 * to 4 gives rotated 4 and backward 1, so -1.
 */
internal fun platformSwitchDirection(from: Int, to: Int, count: Int): Int {
    // With zero or one platform, or no change of index, there is no direction to animate.
    if (count <= 1 || from == to) return 0
    // Kotlin's % keeps the sign of the dividend, so adding count and taking % again keeps rotated
    // within 0..count-1 when to is below from.
    val rotated = ((to - from) % count + count) % count
    val backward = count - rotated
    // If target is reachable going right faster (including halfway as right), move +1.
    // Otherwise move -1.
    return if (rotated <= backward) 1 else -1
}

/** Slide animation policy; every animation is turned off while [suspendAnimations] is set. */
internal fun platformSlideAnimationPolicy(
    suspendAnimations: Boolean = false,
): PlatformSlideAnimationPolicy {
    if (suspendAnimations) {
        // All four policy flags are false, so every slide animation is off.
        return PlatformSlideAnimationPolicy(false, false, false, false)
    }
    // When not suspended, the policy's own default flags are used.
    return PlatformSlideAnimationPolicy()
}

/**
 * Shows the carousel and owns swipe, tap-to-enter and exit state, reporting changes through
 * callbacks instead of changing its own index. An entry can come from the caller
 * (isEnteringPlatform) or from a tap on a card. While entering or exiting, the shown page is
 * frozen and swipes are ignored. Several parameters reach PlatformCard under other names; for
 * example isScrolling becomes isPlayButtonGamepadPressed and coverUri becomes playHintLabel.
 */
@Composable
fun PlatformBrowserContent(
    platforms: List<PlatformWithDetails>,
    activePlatformIndex: Int,
    gameTilesByPlatform: Map<String, List<GameTile>> = emptyMap(),
    selectedTilesByPlatform: Map<String, GameTile> = emptyMap(),
    isScrolling: Boolean = false,
    coverUri: String? = null,
    onPlatformIndexChanged: (Int, PlatformNavigationDirection) -> Unit,
    onEnterPlatform: (Int) -> Unit = {},
    onSlideBoundsChanged: (Int, Rect?) -> Unit = { _, _ -> },
    onTileFocused: (GameTile, animate: Boolean) -> Unit = { _, _ -> },
    onTileBounds: (GameTile, Rect) -> Unit = { _, _ -> },
    onPlatformBounds: (Rect) -> Unit = {},
    onProgressProvider: ((() -> Float)?) -> Unit = {},
    onTransitioningChanged: (Boolean) -> Unit = {},
    selectedBackgroundUri: String? = null,
    onDisplayIndexChanged: (Int) -> Unit = {},
    globalPlatformBackgroundUri: String? = null,
    useGlobalBackgroundForAll: Boolean = false,
    foreground: PlatformCardForeground = PlatformCardForeground.Logo,
    animateStatic: Boolean = true,
    showButtonHints: Boolean = false,
    showBackground: Boolean = true,
    isEnteringPlatform: Boolean = false,
    isExiting: Boolean = false,
    onAnimationComplete: () -> Unit = {},
    isPassive: Boolean = false,
    isLoading: Boolean = false,
    modifier: Modifier = Modifier,
) {
    // Returning before any state is remembered keeps the index lookups below from ever meeting an
    // empty list.
    if (platforms.isEmpty()) {
        PlatformBrowserEmptyState(modifier = modifier)
        return
    }

    val view = LocalView.current
    // The key is the platform count, so when the list size changes the baseline resets to the
    // current index and no tick plays for that change.
    var lastHapticPlatformIndex by remember(platforms.size) {
        mutableIntStateOf(activePlatformIndex)
    }
    // The tick plays once for each real index change while the browser is not passive; passive
    // changes still move the baseline, so leaving passive mode does not tick for earlier moves.
    LaunchedEffect(activePlatformIndex, isPassive) {
        if (!isPassive && activePlatformIndex != lastHapticPlatformIndex) {
            view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
        }
        lastHapticPlatformIndex = activePlatformIndex
    }

    // Along with hasCalledAnimationComplete, this makes sure each callback fires at most once per
    // entry animation, even if the waiting effect resumes again.
    var hasTriggeredNavigation by remember { mutableStateOf(false) }
    var hasCalledAnimationComplete by remember { mutableStateOf(false) }
    // This is the page frozen for the length of a transition; null when no transition is running.
    var lockedPlatformIndex by remember { mutableStateOf<Int?>(null) }
    // This is set by a tap on a card and cleared when the entry ends or an exit begins.
    var enteringPlatformIndexFromClick by remember { mutableStateOf<Int?>(null) }

    // An entry is running if the caller asked for one or a tap started one.
    val isEnterAnimating = isEnteringPlatform || enteringPlatformIndexFromClick != null
    val isTransitioning = isEnterAnimating || isExiting
    // A caller-driven entry wins and uses the active index; otherwise the tapped page is used, or
    // null when neither is running.
    val animatingIndex = if (isEnteringPlatform) activePlatformIndex else enteringPlatformIndexFromClick
    // While transitioning the shown page stays locked to the index it started with.
    val displayIndex = lockedPlatformIndex ?: animatingIndex ?: activePlatformIndex

    // Progress runs from 0 to 1 over the tween while entering and snaps back to 0 afterwards, so
    // the next entry starts from zero.
    val enterAnimationProgress = animateFloatAsState(
        targetValue = if (isEnterAnimating) 1f else 0f,
        animationSpec = if (isEnterAnimating) tween(durationMillis = ANIMATION_DURATION_MS) else snap(),
        label = "enterAnimation",
    )

    // While exiting, the value falls from 1 to 0 over the same duration; otherwise it snaps to 1.
    val exitAnimationProgress = animateFloatAsState(
        targetValue = if (isExiting) 0f else 1f,
        animationSpec = if (isExiting) tween(durationMillis = ANIMATION_DURATION_MS) else snap(),
        label = "exitAnimation",
    )

    // An exit cancels a pending tap-started entry, so isEnterAnimating can drop back to false.
    LaunchedEffect(isExiting) {
        if (isExiting) {
            enteringPlatformIndexFromClick = null
        }
    }

    // Clearing the flags when an entry ends lets the next entry fire its callbacks again.
    LaunchedEffect(isEnterAnimating) {
        if (!isEnterAnimating) {
            hasTriggeredNavigation = false
            hasCalledAnimationComplete = false
            enteringPlatformIndexFromClick = null
        }
    }

    // The lock is taken only once, at the start of a transition, so later changes to
    // activePlatformIndex cannot move the page mid-animation. Before this effect first runs,
    // displayIndex falls back to animatingIndex.
    LaunchedEffect(isTransitioning, animatingIndex, activePlatformIndex) {
        if (isTransitioning && lockedPlatformIndex == null) {
            lockedPlatformIndex = animatingIndex ?: activePlatformIndex
        } else if (!isTransitioning) {
            lockedPlatformIndex = null
        }
    }

    // These wrappers let the long-running entry effect read the latest index and callbacks without
    // restarting when they change.
    val currentAnimatingIndex by rememberUpdatedState(newValue = animatingIndex)
    val currentOnEnterPlatform by rememberUpdatedState(newValue = onEnterPlatform)
    val currentOnAnimationComplete by rememberUpdatedState(newValue = onAnimationComplete)

    // The effect is keyed on isEnterAnimating, so if the entry stops early the coroutine is
    // cancelled and neither remaining callback fires.
    LaunchedEffect(isEnterAnimating) {
        if (!isEnterAnimating) {
            return@LaunchedEffect
        }
        // Navigate part-way through the enter animation, then report completion once it ends.
        snapshotFlow { enterAnimationProgress.value }.first { it >= NAVIGATION_TRIGGER_PROGRESS }
        // Navigation fires once, when progress first reaches NAVIGATION_TRIGGER_PROGRESS, early in
        // the tween.
        if (!hasTriggeredNavigation) {
            hasTriggeredNavigation = true
            // If there is no animating index, navigation is skipped, but completion is still
            // reported when progress reaches 1.
            currentAnimatingIndex?.let { index ->
                currentOnEnterPlatform(index)
            }
        }
        snapshotFlow { enterAnimationProgress.value }.first { it >= 1f }
        if (!hasCalledAnimationComplete) {
            hasCalledAnimationComplete = true
            currentOnAnimationComplete()
        }
    }

    // This sums the horizontal deltas of the current drag in pixels; it is reset at the start, end
    // and cancel of each drag.
    var dragAccumulator by remember { mutableStateOf(0f) }
    // pointerInput is keyed only on isPassive and isTransitioning, so the gesture code reads these
    // updated values instead of restarting on every index change.
    val currentIndex by rememberUpdatedState(newValue = activePlatformIndex)
    val currentPlatformCount by rememberUpdatedState(newValue = platforms.size)
    val currentOnDisplayIndexChanged by rememberUpdatedState(newValue = onDisplayIndexChanged)
    val currentOnPlatformIndexChanged by rememberUpdatedState(newValue = onPlatformIndexChanged)

    val swipeModifier = modifier
        .fillMaxSize()
        .pointerInput(isPassive, isTransitioning) {
            if (isPassive || isTransitioning) {
                return@pointerInput
            }
            detectHorizontalDragGestures(
                onDragStart = {
                    dragAccumulator = 0f
                },
                onDragEnd = {
                    val count = currentPlatformCount
                    if (count == 0) {
                        // With no platforms there is nothing to wrap around, so the drag is
                        // dropped.
                        dragAccumulator = 0f
                        return@detectHorizontalDragGestures
                    }
                    if (dragAccumulator > SWIPE_THRESHOLD) {
                        // Adding count before the modulo wraps index 0 to the last one; with count
                        // 5 and index 0 this gives 4.
                        val nextIndex = (currentIndex - 1 + count) % count
                        // The index change is reported first, then the display index, both with
                        // the same value.
                        currentOnPlatformIndexChanged(nextIndex, PlatformNavigationDirection.Left)
                        currentOnDisplayIndexChanged(nextIndex)
                    } else if (dragAccumulator < -SWIPE_THRESHOLD) {
                        // The index wraps forward past the end; with count 5, index 4 goes to 0.
                        val nextIndex = (currentIndex + 1) % count
                        currentOnPlatformIndexChanged(nextIndex, PlatformNavigationDirection.Right)
                        currentOnDisplayIndexChanged(nextIndex)
                    }
                    dragAccumulator = 0f
                },
                onDragCancel = {
                    dragAccumulator = 0f
                },
                onHorizontalDrag = { _, dragAmount ->
                    dragAccumulator += dragAmount
                },
            )
        }

    Box(modifier = swipeModifier) {
        // The content is keyed on displayIndex, so a transition animates only when the frozen or
        // active page really changes, with the direction taken from the old and new page.
        AnimatedContent(
            targetState = displayIndex,
            transitionSpec = {
                glideFadeTransform(
                    SlideSwitchTuning.ACTIVE,
                    platformSwitchDirection(
                        from = initialState,
                        to = targetState,
                        count = platforms.size,
                    ),
                )
            },
            label = "platform_crossfade",
        ) { pageIndex ->
            Box(modifier = Modifier.fillMaxSize()) {
                // coerceIn keeps an outgoing page whose index no longer exists after the list
                // shrank from going out of range.
                val entry = platforms[pageIndex.coerceIn(0, platforms.lastIndex)]
                // During a crossfade both the outgoing and incoming pages are drawn; only the one
                // matching displayIndex is marked active.
                PlatformCard(
                    platform = entry,
                    isActive = pageIndex == displayIndex,
                    previewGames = gameTilesByPlatform[entry.platform.id].orEmpty(),
                    lastPlayedGame = selectedTilesByPlatform[entry.platform.id],
                    isPlayButtonGamepadPressed = isScrolling,
                    playHintLabel = coverUri,
                    onLaunchGame = onTileFocused,
                    onStartLaunchAnimation = onTileBounds,
                    onLastPlayedCardPositioned = onPlatformBounds,
                    onLastPlayedSpinRotationChanged = onProgressProvider,
                    onActiveSlideShowsLastPlayed = onTransitioningChanged,
                    animatingGameId = selectedBackgroundUri,
                    globalPlatformBackgroundUri = globalPlatformBackgroundUri,
                    useGlobalBackgroundForAll = useGlobalBackgroundForAll,
                    platformCardForeground = foreground,
                    showPlatformGamePreview = animateStatic,
                    showPlatformLastPlayed = showButtonHints,
                    showPlatformBackground = showBackground,
                    suspendAnimations = isLoading,
                    onInteract = {
                        if (!isPassive && !isEnterAnimating && !isExiting) {
                            // A tap starts the entry for this page unless the browser is passive
                            // or an entry or exit is already running.
                            enteringPlatformIndexFromClick = pageIndex
                        }
                    },
                    onOpenPlatformOptions = { bounds ->
                        onSlideBoundsChanged(pageIndex, bounds)
                    },
                )
            }
        }
    }
}

/**
 * Draws one platform card: an optional background image with an optional looping video above it,
 * then foreground content from PlatformCardBoxContent. A tap calls onInteract, and a long press
 * reports the card's last measured bounds.
 */
@Composable
internal fun PlatformCard(
    platform: PlatformWithDetails,
    isActive: Boolean = true,
    previewGames: List<GameTile> = emptyList(),
    lastPlayedGame: GameTile? = null,
    isPlayButtonGamepadPressed: Boolean = false,
    playHintLabel: String? = null,
    onLaunchGame: (GameTile, animate: Boolean) -> Unit = { _, _ -> },
    onStartLaunchAnimation: (GameTile, Rect) -> Unit = { _, _ -> },
    onLastPlayedCardPositioned: (Rect) -> Unit = {},
    onLastPlayedSpinRotationChanged: (() -> Float) -> Unit = {},
    onActiveSlideShowsLastPlayed: (Boolean) -> Unit = {},
    animatingGameId: String? = null,
    globalPlatformBackgroundUri: String? = null,
    useGlobalBackgroundForAll: Boolean = false,
    platformCardForeground: PlatformCardForeground = PlatformCardForeground.Logo,
    showPlatformGamePreview: Boolean = true,
    showPlatformLastPlayed: Boolean = false,
    showPlatformBackground: Boolean = true,
    suspendAnimations: Boolean = false,
    onInteract: () -> Unit = {},
    onOpenPlatformOptions: (Rect?) -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // When suspendAnimations is set, the policy turns every slide animation off.
    val slidePolicy = platformSlideAnimationPolicy(suspendAnimations = suspendAnimations)
    val context = LocalContext.current
    val slideBackgroundUri = platformSlideBackgroundUri(
        platformBackgroundUri = platform.platform.backgroundImageUri,
        globalPlatformBackgroundUri = globalPlatformBackgroundUri,
        useGlobalBackgroundForAll = useGlobalBackgroundForAll,
    )
    // Hiding the background drops the image and video only; slideBackgroundUri is still passed to
    // the foreground content.
    val resolvedBackgroundUri = if (showPlatformBackground) slideBackgroundUri else null
    // The inputs to the video decision are the media type, the card being active and animations
    // not being suspended.
    val playBackgroundVideo = shouldPlayPlatformCardVideo(
            isVideo = resolvedBackgroundUri.isVideoBackgroundUri(),
            isActive = isActive,
            animationsSuspended = suspendAnimations,
        )
    // Last loaded painter, reused as placeholder so swapping requests does not flash.
    var heldPainter by remember { mutableStateOf<Painter?>(null) }
    // The request is rebuilt only when the context or URI changes, and it uses a media-specific
    // memory cache key with Coil crossfade turned off.
    val backgroundRequest = remember(context, resolvedBackgroundUri) {
        resolvedBackgroundUri?.let { uri ->
            ImageRequest.Builder(context)
                .data(uri)
                .memoryCacheKey(PlatformCardMediaKeys.background(uri))
                .crossfade(false)
                .build()
        }
    }
    // The inherited haze state is replaced only when there is a background to blur and a platform
    // haze state exists.
    var hazeState = LocalHazeState.current
    val platformHazeState = rememberHazeStateForCurrentPlatform()
    if (backgroundRequest != null && platformHazeState != null) {
        hazeState = platformHazeState
    }
    // The bounds reset when the platform id changes and stay null until the first layout, so an
    // early long press reports null.
    var cardBounds by remember(platform.platform.id) { mutableStateOf<Rect?>(null) }
    val slideLayoutEditorStore = LocalSlideLayoutEditorStore.current
    val interactionSource = remember { MutableInteractionSource() }
    Box(
        modifier = modifier
            .clip(MaterialTheme.shapes.large)
            .onGloballyPositioned { coordinates ->
                cardBounds = coordinates.unclippedBoundsInRoot()
            }
            .combinedClickable(
                interactionSource = interactionSource,
                indication = null,
                onLongClick = {
                    onOpenPlatformOptions(cardBounds)
                },
                onClick = onInteract,
            ),
    ) {
        if (backgroundRequest == null) {
            // Clearing the held painter stops a later background from showing this platform's old
            // image as its placeholder.
            heldPainter = null
        } else {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .then(
                        if (platformHazeState != null) {
                            Modifier.hazeSource(platformHazeState)
                        } else {
                            Modifier
                        },
                    ),
            ) {
                // Placeholder and error both use the held painter, so loading or failing keeps the
                // last image on screen rather than flashing empty.
                AnimatedAsyncImage(
                    model = backgroundRequest,
                    contentDescription = stringResource(
                        id = R.string.platform_browser_background_content_description,
                        platform.platform.displayName,
                    ),
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.fillMaxSize(),
                    placeholder = heldPainter,
                    error = heldPainter,
                    animate = slidePolicy.animateBackgroundMedia,
                    onPainterReady = { painter ->
                        if (heldPainter != painter) {
                            heldPainter = painter
                        }
                    },
                )
                // Copying to a local val allows a smart cast to non-null in the check below.
                val videoRef = resolvedBackgroundUri
                // URIs already recorded as failing playback are skipped, leaving only the still
                // image.
                if (playBackgroundVideo && videoRef != null &&
                    !VideoBackgroundPlaybackFailures.isKnownBad(videoRef)
                ) {
                    // The video is drawn in the same box as the image, so it covers the image
                    // while playing.
                    LoopingVideoBackground(
                        videoRef,
                        true,
                        0.dp,
                        0f,
                        0f,
                        modifier = Modifier.fillMaxSize(),
                    )
                }
            }
        }
        // Foreground content sees the platform haze state when one was chosen above, and the
        // inherited one otherwise.
        CompositionLocalProvider(LocalHazeState provides hazeState) {
            PlatformCardBoxContent(
                slidesForeground = platformCardForeground,
                showPlatformGamePreview = showPlatformGamePreview,
                showPlatformLastPlayed = showPlatformLastPlayed,
                platform = platform,
                previewGames = previewGames,
                lastPlayedGame = lastPlayedGame,
                showPlatformBackground = showPlatformBackground,
                resolvedBackgroundUri = slideBackgroundUri,
                editorStore = slideLayoutEditorStore,
                isActive = isActive,
                onActiveSlideShowsLastPlayed = onActiveSlideShowsLastPlayed,
                animatingGameId = animatingGameId,
                slidePlayHintLabel = playHintLabel.orEmpty(),
                isPlayButtonGamepadPressed = isPlayButtonGamepadPressed,
                suspendAnimations = suspendAnimations,
                animationPolicy = slidePolicy,
                onLaunchGame = onLaunchGame,
                // Without card bounds the game launches directly, with no animation.
                onStartLaunchAnimation = { game, bounds ->
                    if (bounds != null) onStartLaunchAnimation(game, bounds) else onLaunchGame(game, false)
                },
                onLastPlayedCardPositioned = { bounds -> bounds?.let(onLastPlayedCardPositioned) },
                onLastPlayedSpinRotationChanged = onLastPlayedSpinRotationChanged,
            )
        }
    }
}

/** Corner radius for slide button hint badges. */
internal val SLIDE_HINT_CORNER_RADIUS = 6.dp

/** Spacing between icons within the slide hint. */
internal val SLIDE_HINT_ICON_SPACING = 4.dp

/**
 * A small label badge with a primaryContainer background at SLIDE_HINT_BG_ALPHA and 9 sp text with
 * a 10 sp line height.
 */
@Composable
internal fun SlideButtonHint(
    label: String,
    shape: RoundedCornerShape = RoundedCornerShape(SLIDE_HINT_CORNER_RADIUS),
    modifier: Modifier = Modifier,
) {
    Surface(
        modifier = modifier,
        shape = shape,
        color = MaterialTheme.colorScheme.primaryContainer.copy(alpha = SLIDE_HINT_BG_ALPHA),
        tonalElevation = 0.dp,
    ) {
        Text(
            text = label,
            modifier = Modifier.padding(horizontal = 4.dp, vertical = 3.dp),
            style = MaterialTheme.typography.labelSmall.copy(
                lineHeight = 10.sp,
                fontSize = 9.sp,
            ),
            color = MaterialTheme.colorScheme.onPrimaryContainer,
        )
    }
}

/**
 * The global URI is forced only when the flag is set and the global URI exists; otherwise the
 * platform's own URI is used, falling back to the global one. With the flag off, a null platform
 * URI and a global URI set, the result is the global URI.
 */
internal fun platformSlideBackgroundUri(
    platformBackgroundUri: String?,
    globalPlatformBackgroundUri: String?,
    useGlobalBackgroundForAll: Boolean,
): String? = if (useGlobalBackgroundForAll && globalPlatformBackgroundUri != null) {
    globalPlatformBackgroundUri
} else {
    platformBackgroundUri ?: globalPlatformBackgroundUri
}

/** Cover spin on carousel cards. */
internal fun slideSpinsLastPlayedCover(
    isActiveSlide: Boolean,
    suspendAnimations: Boolean,
): Boolean = isActiveSlide && !suspendAnimations

/**
 * This is the duration shared by the enter and exit tweens.
 */
private const val ANIMATION_DURATION_MS = 600

/** Scale of a slide button while pressed. */
internal const val SLIDE_BUTTON_PRESSED_SCALE = 0.95f
internal const val SLIDE_BUTTON_PRESS_ANIM_MS = 100

/** Horizontal drag distance in pixels required to change platform. */
private const val SWIPE_THRESHOLD = 100f

private const val ENTER_ANIMATION_SCALE = 0.25f

/** Background alpha for slide button hint badges. */
private const val SLIDE_HINT_BG_ALPHA = 0.6f

/**
 * This is the fraction of enter progress at which onEnterPlatform is called; the completion
 * callback waits for 1.
 */
private const val NAVIGATION_TRIGGER_PROGRESS = 0.3f
