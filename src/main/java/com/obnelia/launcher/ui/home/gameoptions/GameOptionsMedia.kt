/*
 * Renders the media lists of the game options screen and a fullscreen viewer for a single item.
 * MediaSectionWithScrape puts header actions above either an empty message or a MediaColumn.
 * MediaColumn builds one MediaColumnRow per item and routes activation to selection toggling or to
 * opening the item. Each row tracks its own focus, which drives its border, scrolling into view
 * with extra margin, the inline video preview and the onItemFocused callback. Video rows load a
 * still frame as their thumbnail and overlay a preview player that starts and stops with focus.
 */
package com.obnelia.launcher.ui.home.gameoptions

import android.view.HapticFeedbackConstants
import android.view.KeyEvent
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.obnelia.launcher.R
import com.obnelia.launcher.data.entities.MediaSource
import com.obnelia.launcher.ui.designsystem.style.OverlaySurfaceVariant
import com.obnelia.launcher.ui.home.GamepadDropdownHostState
import com.obnelia.launcher.ui.image.videoStillFrame
import com.obnelia.launcher.ui.overlay.GamepadOverlayShell
import com.obnelia.launcher.utils.getFloatCompat
import kotlinx.coroutines.launch

/**
 * Returns the model handed to AsyncImage. When video thumbnails are wanted, it builds an
 * ImageRequest that asks for a still frame; that request is remembered per uri, so the same uri
 * reuses it across recompositions. The context is not a remember key.
 */
@Composable
internal fun rememberMediaThumbnailModel(uri: String, generateVideoThumbnails: Boolean): Any {
    val context = LocalContext.current
    return if (generateVideoThumbnails) {
        remember(uri) {
            ImageRequest.Builder(context)
                .data(uri)
                .videoStillFrame()
                .build()
        }
    } else {
        // Without video thumbnails, the plain uri string is the model, and the image loader
        // resolves it directly.
        uri
    }
}

/**
 * Draws a small, semi-transparent badge that shows a progress spinner while isLoading is true and
 * a play icon otherwise.
 */
@Composable
private fun VideoPlayIndicator(
    modifier: Modifier = Modifier,
    isLoading: Boolean = false
) {
    Box(
        modifier = modifier
            .size(dimensionResource(R.dimen.game_options_video_play_icon_size))
            .background(
                color = MaterialTheme.colorScheme.surface.copy(alpha = 0.8f),
                shape = MaterialTheme.shapes.small
            ),
        contentAlignment = Alignment.Center
    ) {
        if (isLoading) {
            CircularProgressIndicator(
                modifier = Modifier.size(dimensionResource(R.dimen.game_options_icon_size_md))
            )
        } else {
            Icon(
                imageVector = Icons.Filled.PlayArrow,
                contentDescription = stringResource(R.string.game_options_video_indicator),
                modifier = Modifier.size(dimensionResource(R.dimen.game_options_icon_size_xl)),
                tint = MaterialTheme.colorScheme.onSurface
            )
        }
    }
}

/**
 * Lays out one media section. The header holds gallery and scrape actions, and the body shows
 * either a message for an empty list or the item column. Selection, clicks and focus are reported
 * through the callbacks and are not stored here.
 */
@Composable
fun MediaSectionWithScrape(
    title: String,
    images: List<MediaItem>,
    mediaType: MediaPickerType,
    isEditMode: Boolean,
    selectedIds: Set<String>,
    onImageClick: (String) -> Unit,
    onToggleSelection: (String) -> Unit,
    onScrape: () -> Unit,
    onSelectFromGallery: () -> Unit,
    isScanning: Boolean,
    canScrape: Boolean,
    modifier: Modifier = Modifier,
    gamepadDropdownHostState: GamepadDropdownHostState? = null,
    onHeaderFocusedChange: (Boolean) -> Unit = {},
    itemFocusRequesters: Map<String, FocusRequester> = emptyMap(),
    onItemFocused: (String) -> Unit = {},
    leftExitRequester: FocusRequester? = null,
    onLeftExit: () -> Unit = {}
) {
    // The scrape action is offered only when scraping is possible, no scan is running and edit
    // mode is off.
    val showScrape = canScrape && !isScanning && !isEditMode
    val bottomPadding = if (isEditMode) {
        dimensionResource(R.dimen.game_options_media_edit_bottom_padding)
    } else {
        dimensionResource(R.dimen.game_options_media_bottom_padding)
    }
    // Sums the header's vertical footprint: twice the section padding, plus the icon button, plus
    // a small spacing. With 8dp, 40dp and 8dp this gives 8*2+40+8 = 64dp. MediaColumn passes it to
    // the first row as its top padding, so scrolling to that row also reveals the header actions
    // above it.
    val headerButtonOffset =
        dimensionResource(R.dimen.game_options_section_padding) * 2 +
            dimensionResource(R.dimen.game_options_icon_button_size) +
            dimensionResource(R.dimen.spacing_small)

    MediaSectionContainer(
        title = title,
        modifier = modifier,
        titleStyle = MaterialTheme.typography.labelMedium,
        headerTrailing = {
            MediaSectionActions(
                onSelectFromGallery = onSelectFromGallery,
                onScrape = onScrape,
                showScrape = showScrape,
                isScanning = isScanning,
                gamepadDropdownHostState = gamepadDropdownHostState,
                onHeaderFocusedChange = onHeaderFocusedChange,
                leftExitRequester = leftExitRequester,
                onLeftExit = onLeftExit
            )
        }
    ) {
        // An empty list still gets the same top and bottom offsets, so the message sits clear of
        // the header buttons.
        if (images.isEmpty()) {
            MediaEmptyMessage(
                message = stringResource(R.string.game_options_no_images),
                mediaType = mediaType,
                topPadding = headerButtonOffset,
                bottomPadding = bottomPadding
            )
        } else {
            MediaColumn(
                items = images,
                mediaType = mediaType,
                isEditMode = isEditMode,
                selectedIds = selectedIds,
                onImageClick = onImageClick,
                onToggleSelection = onToggleSelection,
                itemFocusRequesters = itemFocusRequesters,
                onItemFocused = onItemFocused,
                topPadding = headerButtonOffset,
                bottomPadding = bottomPadding
            )
        }
    }
}

/**
 * Scrolls this element into view when it gains focus, and also reveals extraTop above it and
 * extraBottom below it.
 */
fun Modifier.bringIntoViewWithExtraPadding(
    extraTop: Dp = 0.dp,
    extraBottom: Dp = 0.dp
) = composed {
    // With no extra space on either side, no requester or focus listener is installed and nothing
    // is added to the chain.
    if (extraTop <= 0.dp && extraBottom <= 0.dp) {
        return@composed this
    }
    val requester = remember { BringIntoViewRequester() }
    val scope = rememberCoroutineScope()
    val density = LocalDensity.current
    val extraTopPx = with(density) { extraTop.toPx() }
    val extraBottomPx = with(density) { extraBottom.toPx() }
    // Despite its name, viewportSize holds this element's own measured size. The reveal rectangle
    // is built in the element's local coordinates.
    var viewportSize by remember { mutableStateOf(IntSize.Zero) }
    var isFocused by remember { mutableStateOf(false) }
    this
        .bringIntoViewRequester(requester)
        .onSizeChanged { viewportSize = it }
        .onFocusChanged { state ->
            val newFocus = state.hasFocus
            // Fires only on the change from unfocused to focused, so focus moving within the
            // element's subtree does not scroll again. It waits until the element has been
            // measured at least once.
            if (newFocus && !isFocused && viewportSize != IntSize.Zero) {
                // Reveal the item together with the extra space above and below it.
                scope.launch {
                    // For a 100px tall element with 128px extra on top and 32px below, the
                    // rectangle runs from -128 to 132 vertically. The scrolling parent then tries
                    // to show that whole span.
                    requester.bringIntoView(
                        Rect(
                            left = 0f,
                            top = -extraTopPx,
                            right = viewportSize.width.toFloat(),
                            bottom = viewportSize.height + extraBottomPx
                        )
                    )
                }
            }
            // The flag is updated after the check, so the next focus event is compared with this
            // one.
            isFocused = newFocus
        }
}

/**
 * Builds a plain Column, not a lazy list, so every item is composed at once. The enclosing
 * container has to provide any scrolling.
 */
@Composable
internal fun MediaColumn(
    items: List<MediaItem>,
    mediaType: MediaPickerType,
    isEditMode: Boolean,
    selectedIds: Set<String>,
    onImageClick: (String) -> Unit,
    onToggleSelection: (String) -> Unit,
    itemFocusRequesters: Map<String, FocusRequester>,
    onItemFocused: (String) -> Unit,
    topPadding: Dp,
    bottomPadding: Dp
) {
    val view = LocalView.current
    val context = LocalContext.current
    // One aspect ratio, chosen by media type, is applied to every row, so all thumbnails in a
    // section share the same shape.
    val aspectRatio = mediaAspectRatio(context, mediaType)

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.spacing_small)),
        horizontalAlignment = Alignment.Start
    ) {
        items.forEachIndexed { index, item ->
            key(item.id) {
                val isSelected = selectedIds.contains(item.id)
                // Items from an external folder can never be selected.
                val isSelectable = item.source != MediaSource.EXTERNAL_FOLDER
                // In edit mode, activating a selectable item toggles it, but an external-folder
                // item still opens its uri. Outside edit mode, every item opens its uri. A haptic
                // tick comes first in both cases.
                val onActivate = {
                    view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
                    if (isEditMode && item.source != MediaSource.EXTERNAL_FOLDER) {
                        onToggleSelection(item.id)
                    } else {
                        onImageClick(item.uri)
                    }
                }
                val onToggleSelectionForItem = {
                    onToggleSelection(item.id)
                }
                // Only the first row gets the top reveal margin and only the last gets the bottom
                // one. A single-item list gives its one row both.
                MediaColumnRow(
                    item = item,
                    aspectRatio = aspectRatio,
                    mediaType = mediaType,
                    isEditMode = isEditMode,
                    isSelected = isSelected,
                    isSelectable = isSelectable,
                    onActivate = onActivate,
                    onToggleSelection = onToggleSelectionForItem,
                    requester = itemFocusRequesters[item.id],
                    onItemFocused = onItemFocused,
                    topPadding = if (index == 0) topPadding else 0.dp,
                    bottomPadding = if (index == items.lastIndex) bottomPadding else 0.dp
                )
            }
        }
    }
}

/**
 * Shows one thumbnail card with focus border, preview overlay, selection tint and badges. Focus
 * gained on the card drives all of these through isFocused.
 */
@Composable
private fun MediaColumnRow(
    item: MediaItem,
    aspectRatio: Float,
    mediaType: MediaPickerType,
    isEditMode: Boolean,
    isSelected: Boolean,
    isSelectable: Boolean,
    onActivate: () -> Unit,
    onToggleSelection: () -> Unit,
    requester: FocusRequester?,
    onItemFocused: (String) -> Unit,
    topPadding: Dp,
    bottomPadding: Dp
) {
    var isFocused by remember { mutableStateOf(false) }
    val isExternal = item.source == MediaSource.EXTERNAL_FOLDER

    // onFocusChanged already reports focus right away. This effect reports again once the new
    // focus state is composed, and again if the id changes while focused, so onItemFocused must
    // accept repeated calls for the same id.
    LaunchedEffect(item.id, isFocused) {
        if (isFocused) {
            onItemFocused(item.id)
        }
    }

    // The border and the bring-into-view behaviour sit on the outer Box, so the border surrounds
    // the card and the badges are aligned against the same bounds.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(aspectRatio)
            .bringIntoViewWithExtraPadding(topPadding, bottomPadding)
            .then(
                if (isFocused) {
                    Modifier.border(
                        dimensionResource(R.dimen.game_options_border_width_thick),
                        MaterialTheme.colorScheme.primary,
                        MaterialTheme.shapes.small
                    )
                } else {
                    Modifier
                }
            ),
        contentAlignment = Alignment.TopStart
    ) {
        ElevatedCard(
            onClick = onActivate,
            modifier = Modifier
                .fillMaxSize()
                .then(
                    if (requester != null) {
                        Modifier.focusRequester(requester)
                    } else {
                        Modifier
                    }
                )
                .onKeyEvent { event ->
                    if (event.type == KeyEventType.KeyDown) {
                        // Only the gamepad A button is handled, on key down, and it is consumed.
                        // Key up and every other key fall through, so directional focus movement
                        // and the back handling keep working.
                        when (event.nativeKeyEvent.keyCode) {
                            KeyEvent.KEYCODE_BUTTON_A -> {
                                onActivate()
                                true
                            }

                            else -> false
                        }
                    } else {
                        false
                    }
                }
                .onFocusChanged { state ->
                    isFocused = state.hasFocus
                    if (state.hasFocus) {
                        onItemFocused(item.id)
                    }
                },
            shape = MaterialTheme.shapes.small,
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surfaceContainerHighest
            ),
            elevation = CardDefaults.cardElevation(
                defaultElevation = dimensionResource(R.dimen.game_options_card_elevation_default)
            )
        ) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.TopStart
            ) {
                // Video items load a still frame as their thumbnail; other types load the uri
                // directly.
                AsyncImage(
                    model = rememberMediaThumbnailModel(item.uri, mediaType == MediaPickerType.VIDEO),
                    contentDescription = stringResource(R.string.game_options_tap_fullscreen),
                    modifier = Modifier
                        .fillMaxSize()
                        .then(
                            if (isEditMode && isExternal) {
                                // In edit mode, external-folder items are dimmed because they
                                // cannot be selected.
                                Modifier.graphicsLayer { alpha = 0.7f }
                            } else {
                                Modifier
                            }
                        ),
                    contentScale = ContentScale.Crop
                )

                if (mediaType == MediaPickerType.VIDEO) {
                    // The preview is suppressed in edit mode, so focusing a row while selecting
                    // does not start playback.
                    InlineVideoPreviewOverlay(
                        scope = this,
                        uri = item.uri,
                        isFocused = isFocused,
                        isPreviewEnabled = !isEditMode
                    )
                }

                // A primary-coloured wash marks selected items, but only in edit mode.
                if (isEditMode && isSelected) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(
                                MaterialTheme.colorScheme.primary.copy(
                                    alpha = 0.3f
                                )
                            )
                    )
                }
            }
        }

        if (isEditMode) {
            // The badge appears on every row in edit mode. External-folder rows get it with
            // inSelectionMode false.
            SelectionBadge(
                selected = isSelected,
                inSelectionMode = isSelectable,
                contentDescription = stringResource(R.string.game_options_hint_select),
                modifier = Modifier.align(Alignment.TopEnd),
                onToggle = onToggleSelection
            )
        }

        // The favourite badge applies only to active items of these four media types. Other types
        // never show it, even when active.
        if (
            item.isActive &&
            (
                mediaType == MediaPickerType.SCREENSHOT ||
                    mediaType == MediaPickerType.FANART ||
                    mediaType == MediaPickerType.LOGO ||
                    mediaType == MediaPickerType.VIDEO
                )
        ) {
            FavoriteBadge(
                contentDescription = stringResource(R.string.game_options_favorite_indicator),
                modifier = Modifier.align(Alignment.TopStart)
            )
        }

        // A chip naming the item's origin is shown only when the source is known.
        item.source?.let { source ->
            SourceChip(
                mediaSourceLabel(source),
                false,
                modifier = Modifier.align(Alignment.BottomEnd)
            )
        }
    }
}

/**
 * Overlays a focus-driven video preview on a thumbnail. The play or loading badge stays visible
 * until the player reports its first frame.
 */
@Composable
private fun InlineVideoPreviewOverlay(
    scope: BoxScope,
    uri: String,
    isFocused: Boolean,
    isPreviewEnabled: Boolean = true,
    isMuted: Boolean = false
) {
    // isPreviewEnabled is checked first, so a disabled preview never becomes active whatever the
    // focus state.
    val isPreviewActive = isPreviewEnabled && rememberVideoPreviewActive(isFocused = isFocused)
    var isPreviewRendering by remember { mutableStateOf(false) }
    var hasPlaybackError by remember { mutableStateOf(false) }
    // Once playback fails, the player is removed and stays removed until the preview becomes
    // inactive.
    val shouldRenderPlayer = isPreviewActive && !hasPlaybackError

    // When the preview deactivates, both flags are cleared, so the next activation shows the
    // spinner again and retries even after an earlier failure.
    LaunchedEffect(isPreviewActive) {
        if (!isPreviewActive) {
            isPreviewRendering = false
            hasPlaybackError = false
        }
    }

    if (shouldRenderPlayer) {
        // scope.run is needed to reach the BoxScope-only matchParentSize from outside the Box
        // lambda, so the player covers exactly the thumbnail.
        VideoPreviewPlayer(
            videoUri = uri,
            modifier = scope.run { Modifier.matchParentSize() },
            onFirstFrame = { isPreviewRendering = true },
            onPlaybackFailed = {
                isPreviewRendering = false
                hasPlaybackError = true
            }
        )
    }

    // While no frame has rendered, the badge shows a spinner if playback is pending, or a play
    // icon when inactive or after an error.
    if (!isPreviewRendering) {
        VideoPlayIndicator(
            modifier = scope.run { Modifier.align(Alignment.Center) },
            isLoading = isPreviewActive && !hasPlaybackError
        )
    }
}

/**
 * Shows one image or video centred over a dimmed scrim. It closes through onDismiss, which the
 * shell may call on a scrim tap.
 */
@Composable
fun FullscreenImageViewer(
    imageUri: String,
    onDismiss: () -> Unit,
    isVideo: Boolean = false
) {
    val context = LocalContext.current

    // The same requester is passed to the shell as its default focus and attached to a focusable
    // Box, so gamepad input has a target inside the viewer.
    val contentFocusRequester = remember { FocusRequester() }
    // The width ratio is read as a float resource and limits the column to that fraction of the
    // available width.
    val imageWidthRatio = context.resources.getFloatCompat(R.dimen.game_options_fullscreen_image_width_ratio)
    val paddingTop = dimensionResource(R.dimen.game_options_fullscreen_padding_top)
    val paddingBottom = dimensionResource(R.dimen.game_options_fullscreen_padding_bottom)
    val hintPaddingTop = dimensionResource(R.dimen.game_options_fullscreen_hint_padding_top)

    GamepadOverlayShell(
        onDismiss = onDismiss,
        defaultFocusRequester = contentFocusRequester,
        alignment = Alignment.Center,
        scrimAlpha = 0.75f,
        dismissOnScrimTap = true,
        modifier = Modifier.fillMaxSize(),
        widthFraction = 0f,
        variant = OverlaySurfaceVariant.Bare
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth(imageWidthRatio)
                .padding(top = paddingTop, bottom = paddingBottom),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(contentFocusRequester)
                    .focusable()
            ) {
                FullscreenMediaContent(
                    imageUri = imageUri,
                    isVideo = isVideo
                )
            }

            // The close hint is shown only for images; video content gets no hint line.
            if (!isVideo) {
                Spacer(modifier = Modifier.height(hintPaddingTop))

                Text(
                    text = stringResource(R.string.game_options_press_b_close),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
    }
}
