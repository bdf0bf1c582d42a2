package com.obnelia.launcher.ui.home.gameoptions

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import com.obnelia.launcher.R
import com.obnelia.launcher.ui.home.GamepadDropdownHostState

/**
 * Composable for screenshots, fanart, logos, and videos sections.
 */
@Composable
internal fun MediaSectionsContent(
    screenshots: List<MediaItem>,
    uiState: GameOptionsUiState,
    overlayCallbacks: GameOptionsOverlayCallbacks,
    mediaEditCallbacks: GameOptionsMediaEditCallbacks,
    mediaCallbacks: GameOptionsMediaCallbacks,
    dropdownHostState: GamepadDropdownHostState,
    mediaFocusRequesters: Map<String, FocusRequester>,
    screenshotsAddFocusRequester: FocusRequester,
    fanart: List<MediaItem>,
    fanartAddFocusRequester: FocusRequester,
    logos: List<MediaItem>,
    logosAddFocusRequester: FocusRequester,
    videos: List<MediaItem>,
    videosAddFocusRequester: FocusRequester,
    lastFocusedMediaId: MutableState<String>,
) {
    // Screenshots
    MediaSectionWithScrape(
        title = stringResource(R.string.media_type_screenshots),
        images = screenshots,
        mediaType = MediaPickerType.SCREENSHOT,
        isEditMode = uiState.isEditingMedia,
        selectedIds = uiState.selectedMediaIds,
        onImageClick = remember(overlayCallbacks) { { item -> overlayCallbacks.onShowFullscreenImage(item, false) } },
        onToggleSelection = mediaEditCallbacks.onToggleEditMediaSelection,
        onScrape = remember(mediaCallbacks) { { mediaCallbacks.onScrapeMediaType(MediaPickerType.SCREENSHOT) } },
        onSelectFromGallery = remember(mediaCallbacks) { { mediaCallbacks.onSelectMediaFromGallery(MediaPickerType.SCREENSHOT) } },
        isScanning = false,
        canScrape = !uiState.isDownloadingCover,
        gamepadDropdownHostState = dropdownHostState,
        onHeaderFocusedChange = overlayCallbacks.onDropdownVisibilityChanged,
        itemFocusRequesters = mediaFocusRequesters,
        onItemFocused = remember { { id -> lastFocusedMediaId.value = id } },
        leftExitRequester = screenshotsAddFocusRequester,
    )

    // Fanart
    MediaSectionWithScrape(
        title = stringResource(R.string.media_type_fanart),
        images = fanart,
        mediaType = MediaPickerType.FANART,
        isEditMode = uiState.isEditingMedia,
        selectedIds = uiState.selectedMediaIds,
        onImageClick = remember(overlayCallbacks) { { item -> overlayCallbacks.onShowFullscreenImage(item, false) } },
        onToggleSelection = mediaEditCallbacks.onToggleEditMediaSelection,
        onScrape = remember(mediaCallbacks) { { mediaCallbacks.onScrapeMediaType(MediaPickerType.FANART) } },
        onSelectFromGallery = remember(mediaCallbacks) { { mediaCallbacks.onSelectMediaFromGallery(MediaPickerType.FANART) } },
        isScanning = false,
        canScrape = !uiState.isDownloadingCover,
        gamepadDropdownHostState = dropdownHostState,
        onHeaderFocusedChange = overlayCallbacks.onDropdownVisibilityChanged,
        itemFocusRequesters = mediaFocusRequesters,
        onItemFocused = remember { { id -> lastFocusedMediaId.value = id } },
        leftExitRequester = fanartAddFocusRequester,
    )

    // Logos
    MediaSectionWithScrape(
        title = stringResource(R.string.media_type_logos),
        images = logos,
        mediaType = MediaPickerType.LOGO,
        isEditMode = uiState.isEditingMedia,
        selectedIds = uiState.selectedMediaIds,
        onImageClick = remember(overlayCallbacks) { { item -> overlayCallbacks.onShowFullscreenImage(item, false) } },
        onToggleSelection = mediaEditCallbacks.onToggleEditMediaSelection,
        onScrape = remember(mediaCallbacks) { { mediaCallbacks.onScrapeMediaType(MediaPickerType.LOGO) } },
        onSelectFromGallery = remember(mediaCallbacks) { { mediaCallbacks.onSelectMediaFromGallery(MediaPickerType.LOGO) } },
        isScanning = false,
        canScrape = !uiState.isDownloadingCover,
        gamepadDropdownHostState = dropdownHostState,
        onHeaderFocusedChange = overlayCallbacks.onDropdownVisibilityChanged,
        itemFocusRequesters = mediaFocusRequesters,
        onItemFocused = remember { { id -> lastFocusedMediaId.value = id } },
        leftExitRequester = logosAddFocusRequester,
    )

    // Videos
    MediaSectionWithScrape(
        title = stringResource(R.string.media_type_videos),
        images = videos,
        mediaType = MediaPickerType.VIDEO,
        isEditMode = uiState.isEditingMedia,
        selectedIds = uiState.selectedMediaIds,
        onImageClick = remember(overlayCallbacks) { { item -> overlayCallbacks.onShowFullscreenImage(item, true) } },
        onToggleSelection = mediaEditCallbacks.onToggleEditMediaSelection,
        onScrape = remember(mediaCallbacks) { { mediaCallbacks.onScrapeMediaType(MediaPickerType.VIDEO) } },
        onSelectFromGallery = remember(mediaCallbacks) { { mediaCallbacks.onSelectMediaFromGallery(MediaPickerType.VIDEO) } },
        isScanning = false,
        canScrape = !uiState.isDownloadingCover,
        gamepadDropdownHostState = dropdownHostState,
        onHeaderFocusedChange = overlayCallbacks.onDropdownVisibilityChanged,
        itemFocusRequesters = mediaFocusRequesters,
        onItemFocused = remember { { id -> lastFocusedMediaId.value = id } },
        leftExitRequester = videosAddFocusRequester,
    )
}
