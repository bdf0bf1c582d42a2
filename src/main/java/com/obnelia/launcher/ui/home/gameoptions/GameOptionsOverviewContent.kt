package com.obnelia.launcher.ui.home.gameoptions

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.nativeKeyCode
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.platform.LocalInputModeManager
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.BackgroundAudioFile
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.input.LocalTabNavigationButtons
import com.obnelia.launcher.ui.home.GamepadDropdownHostState
import com.obnelia.launcher.ui.home.rememberGamepadDropdownHostState
import com.obnelia.launcher.ui.home.settings.sections.AudioBackgroundMusicLibraryDialog
import com.obnelia.launcher.ui.home.settings.sections.LibraryTarget

/**
 * The game options overview: owns the focus requesters and the shared states that
 * [OverviewBoxWithConstraintsContent] reads and writes, turns its one-shot flags (hide, delete)
 * into confirmation requests, and switches tabs with the settings tab buttons.
 */
@Composable
internal fun OverviewContent(
    state: GameOptionsUiState,
    dialogWidth: Dp,
    dialogMaxHeight: Dp,
    requestInitialFocus: Boolean,
    overlayHasFocus: Boolean,
    overlayFocusRestoreToken: Int,
    isOverlayPickerOpen: Boolean,
    dropdownHostState: GamepadDropdownHostState?,
    screenshots: List<MediaItem>,
    fanart: List<MediaItem>,
    logos: List<MediaItem>,
    videos: List<MediaItem>,
    metadataCallbacks: GameOptionsMetadataCallbacks,
    mediaCallbacks: GameOptionsMediaCallbacks,
    overlayOverrideCallbacks: GameOptionsOverlayOverrideCallbacks,
    mediaEditCallbacks: GameOptionsMediaEditCallbacks,
    audioCallbacks: GameOptionsAudioCallbacks,
    collectionCallbacks: GameOptionsCollectionCallbacks,
    headerCallbacks: GameOptionsHeaderCallbacks,
    overlayCallbacks: GameOptionsOverlayCallbacks,
    isFullscreenViewerOpen: Boolean,
    isConfirmationOpen: Boolean,
    contentTab: ContentTab,
    onNavigateToTab: (ContentTab) -> Unit,
    onDismiss: () -> Unit,
    onSave: () -> Unit,
    onOpenSettings: () -> Unit = {},
) {
    val hostState = dropdownHostState ?: rememberGamepadDropdownHostState()
    val requesters = remember { List(12) { FocusRequester() } }
    val isCollectionsDropdownExpanded = remember { mutableStateOf(false) }
    val showHideConfirmation = remember { mutableStateOf(false) }
    val showBatchDeleteConfirm = remember { mutableStateOf(false) }
    val showDeleteConfirmation = remember { mutableStateOf(false) }
    val tabFocused = remember { List(4) { mutableStateOf(false) } }
    val lastFocusedCoverId = remember { mutableStateOf("") }
    val pendingOverlayEditFocus = remember { mutableStateOf(false) }
    val lastFocusedMediaId = remember { mutableStateOf("") }
    val pendingFocusMediaId = remember { mutableStateOf<String?>(null) }
    val isAudioLibraryOpen = remember { mutableStateOf(false) }
    val latestOverlayHasFocus = rememberUpdatedState(overlayHasFocus)
    val audioPickerLauncher =
        rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            uri?.let(audioCallbacks.onImportBackgroundMusic)
        }
    val tabNav = LocalTabNavigationButtons.current
    val hasAnyMedia = (screenshots + fanart + logos + videos).isNotEmpty()

    val hideTitle = stringResource(R.string.hide_game_button)
    val hideMessage = state.game.effectiveTitle
    LaunchedEffect(showHideConfirmation.value) {
        if (!showHideConfirmation.value) return@LaunchedEffect
        showHideConfirmation.value = false
        overlayCallbacks.onRequestConfirmation(
            GameOptionsConfirmationRequest(
                title = hideTitle,
                message = hideMessage,
                confirmText = hideTitle,
                onConfirm = headerCallbacks.onHideGame,
            ),
        )
    }
    // The cover tab raises this flag for the active cover: its deletion goes through confirmation.
    val deleteCoverTitle = stringResource(R.string.game_options_delete_cover_title)
    val deleteCoverMessage = stringResource(R.string.game_options_delete_cover_message)
    val deleteLabel = stringResource(R.string.game_options_delete)
    LaunchedEffect(showDeleteConfirmation.value) {
        if (!showDeleteConfirmation.value) return@LaunchedEffect
        showDeleteConfirmation.value = false
        overlayCallbacks.onRequestConfirmation(
            GameOptionsConfirmationRequest(
                title = deleteCoverTitle,
                message = deleteCoverMessage,
                confirmText = deleteLabel,
                onConfirm = mediaCallbacks.onDeleteCoverArt,
            ),
        )
    }

    val content =
        OverviewBoxWithConstraintsContent(
            selectedCount = state.selectedMediaIds.size,
            overlayCallbacks = overlayCallbacks,
            mediaEditCallbacks = mediaEditCallbacks,
            onExit = onDismiss,
            state = state,
            dropdownHostState = hostState,
            emulatorButtonFocusRequester = requesters[0],
            headerCallbacks = headerCallbacks,
            displayPreferenceButtonFocusRequester = requesters[1],
            collectionCallbacks = collectionCallbacks,
            collectionsButtonFocusRequester = requesters[2],
            favoriteButtonFocusRequester = requesters[3],
            hideButtonFocusRequester = requesters[4],
            isCollectionsDropdownExpandedState = isCollectionsDropdownExpanded,
            showHideConfirmationState = showHideConfirmation,
            contentTab = contentTab,
            latestOverlayHasFocusState = latestOverlayHasFocus,
            inputModeManager = LocalInputModeManager.current,
            tabNav = tabNav,
            infoTabFocusRequester = requesters[5],
            soundManager = LocalSoundManager.current,
            onContentTabChange = onNavigateToTab,
            coverTabFocusRequester = requesters[6],
            mediaTabFocusRequester = requesters[7],
            audioTabFocusRequester = requesters[8],
            infoTabFocusedState = tabFocused[0],
            showBatchDeleteConfirmState = showBatchDeleteConfirm,
            showDeleteConfirmationState = showDeleteConfirmation,
            coverTabFocusedState = tabFocused[1],
            mediaTabFocusedState = tabFocused[2],
            audioTabFocusedState = tabFocused[3],
            requestInitialFocus = requestInitialFocus,
            overlayFocusRestoreToken = overlayFocusRestoreToken,
            overlayHasFocus = overlayHasFocus,
            metadataCallbacks = metadataCallbacks,
            onSave = onSave,
            isOverlayPickerOpen = isOverlayPickerOpen,
            overlayOverrideCallbacks = overlayOverrideCallbacks,
            mediaCallbacks = mediaCallbacks,
            overlayEditFocusRequester = requesters[9],
            screenshots = screenshots,
            fanart = fanart,
            videos = videos,
            isFullscreenViewerOpen = isFullscreenViewerOpen,
            hasAnyMedia = hasAnyMedia,
            audioPickerLauncher = audioPickerLauncher,
            audioCallbacks = audioCallbacks,
            lastFocusedCoverIdState = lastFocusedCoverId,
            pendingOverlayEditFocusState = pendingOverlayEditFocus,
            lastFocusedMediaIdState = lastFocusedMediaId,
            pendingFocusMediaIdState = pendingFocusMediaId,
            isAudioLibraryOpenState = isAudioLibraryOpen,
        )
    // The tab buttons (L2/R2 or L1/R1, as set) step through the tabs while no overlay or confirmation is open.
    val blocked = isConfirmationOpen || isFullscreenViewerOpen || isOverlayPickerOpen || state.isEditing
    BoxWithConstraints(
        modifier =
            Modifier
                .fillMaxSize()
                .padding(dimensionResource(R.dimen.game_options_section_padding))
                .onPreviewKeyEvent { event ->
                    if (blocked || event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                    val delta =
                        when (event.key.nativeKeyCode) {
                            tabNav.leftKeyCode -> -1
                            tabNav.rightKeyCode -> 1
                            else -> return@onPreviewKeyEvent false
                        }
                    val tabs = ContentTab.entries
                    val target = tabs[(contentTab.ordinal + delta + tabs.size) % tabs.size]
                    content.switchTab(target)
                    true
                },
    ) {
        content(this)
    }

    if (isAudioLibraryOpen.value) {
        var items by remember { mutableStateOf<List<BackgroundAudioFile>>(emptyList()) }
        var loading by remember { mutableStateOf(true) }
        var error by remember { mutableStateOf(false) }
        LaunchedEffect(Unit) {
            runCatching { audioCallbacks.onLoadBackgroundMusicLibrary() }
                .onSuccess { items = it }
                .onFailure { error = true }
            loading = false
        }
        AudioBackgroundMusicLibraryDialog(
            target = LibraryTarget(state.game.platformId, state.game.backgroundMusicUri),
            items = items,
            loading = loading,
            error = error,
            onDismiss = { isAudioLibraryOpen.value = false },
            onSelectItem = { _, file ->
                audioCallbacks.onSelectBackgroundMusic(file.uri)
                isAudioLibraryOpen.value = false
            },
            onClearSelection = {
                audioCallbacks.onClearBackgroundMusic()
                isAudioLibraryOpen.value = false
            },
        )
    }
}

private val metadataFields =
    listOf(
        MetadataField.Genre to R.string.game_metadata_field_genre,
        MetadataField.ReleaseDate to R.string.game_metadata_field_release_date,
        MetadataField.Publisher to R.string.game_metadata_field_publisher,
        MetadataField.Developer to R.string.game_metadata_field_developer,
        MetadataField.Description to R.string.game_metadata_field_description,
    )

private fun GameOptionsUiState.metadataInput(field: MetadataField): String =
    when (field) {
        MetadataField.Genre -> genreInput
        MetadataField.ReleaseDate -> releaseDateInput
        MetadataField.Publisher -> publisherInput
        MetadataField.Developer -> developerInput
        MetadataField.Description -> descriptionInput
    }

/**
 * Info tab: the cover beside the game's metadata. Read mode lists the fields with edit and scrape
 * actions; edit mode turns the name and fields into text inputs with save and reset.
 */
@Composable
internal fun InfoTabContent(
    state: GameOptionsUiState,
    callbacks: GameOptionsMetadataCallbacks,
    onSave: () -> Unit,
    hostState: GamepadDropdownHostState,
    onDropdownVisibilityChanged: (Boolean) -> Unit,
    infoFocusRequester: FocusRequester,
    namingFocusRequester: FocusRequester,
) {
    val spacing = dimensionResource(R.dimen.spacing_small)
    val scrollState = rememberScrollState()
    Row(
        modifier = Modifier.fillMaxSize().padding(top = dimensionResource(R.dimen.game_options_section_padding)),
        horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.game_options_section_padding)),
    ) {
        val coverUri = state.game.effectiveCoverUri
        val aspectRatio = state.game.aspectRatio ?: 0.7f
        if (coverUri != null) {
            GameCoverImage(coverUri, state.game.effectiveTitle, aspectRatio, 160.dp)
        } else {
            NoImagePlaceholder(aspectRatio, 160.dp)
        }
        Column(
            modifier = Modifier.weight(1f).verticalScroll(scrollState),
            verticalArrangement = Arrangement.spacedBy(spacing),
        ) {
            if (state.isEditing) {
                Row(horizontalArrangement = Arrangement.spacedBy(spacing)) {
                    OutlinedTextField(
                        value = state.nameInput,
                        onValueChange = callbacks.onNameChange,
                        singleLine = true,
                        placeholder = { Text(state.game.defaultTitle) },
                        modifier = Modifier.weight(1f).focusRequester(namingFocusRequester),
                    )
                    OutlinedButton(onClick = callbacks.onResetName) { Text(stringResource(R.string.mirror_reset_label)) }
                }
                metadataFields.forEach { (field, labelRes) ->
                    OutlinedTextField(
                        value = state.metadataInput(field),
                        onValueChange = { callbacks.onMetadataChange(field, it.ifEmpty { null }) },
                        label = { Text(stringResource(labelRes)) },
                        singleLine = field != MetadataField.Description,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
                Row(horizontalArrangement = Arrangement.spacedBy(spacing)) {
                    Button(onClick = onSave, enabled = !state.isSaving) {
                        Text(stringResource(R.string.dialog_add_platform_save))
                    }
                    OutlinedButton(onClick = callbacks.onResetAllMetadata) {
                        Text(stringResource(R.string.mirror_reset_label))
                    }
                    OutlinedButton(onClick = callbacks.onExitEdit) { Text(stringResource(R.string.dialog_cancel)) }
                }
            } else {
                metadataFields.forEach { (field, labelRes) ->
                    val value = state.metadataInput(field)
                    if (value.isNotBlank()) {
                        Text(stringResource(labelRes), style = MaterialTheme.typography.labelMedium)
                        Text(value, style = MaterialTheme.typography.bodyMedium)
                    }
                }
                state.metadataScrapeError?.let {
                    Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                }
                state.errorMessage?.let {
                    Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                }
                Row(horizontalArrangement = Arrangement.spacedBy(spacing)) {
                    Button(
                        onClick = callbacks.onEnterEdit,
                        modifier = Modifier.focusRequester(infoFocusRequester),
                    ) {
                        EditIcon(size = dimensionResource(R.dimen.game_options_icon_size_md))
                        Text(stringResource(R.string.platform_edit))
                    }
                    OutlinedButton(
                        onClick = callbacks.onScrapeMetadata,
                        enabled = !state.isScrapingMetadata,
                    ) {
                        Text(stringResource(R.string.game_options_scrape_button))
                    }
                }
            }
        }
    }
}

/** Cover tab: the cover grid with its add/scrape menu beside the overlay slot column. */
@Composable
internal fun CoverTabContent(
    state: GameOptionsUiState,
    callbacks: GameOptionsOverlayOverrideCallbacks,
    setActiveCover: (com.obnelia.launcher.data.entities.GameMedia) -> Unit,
    onRequestDelete: () -> Unit,
    scrapeMediaWrapper: (MediaPickerType) -> Unit,
    selectMediaWrapper: (MediaPickerType) -> Unit,
    toggleEditModeWrapper: (String) -> Unit,
    hostState: GamepadDropdownHostState,
    onDropdownVisibilityChanged: (Boolean) -> Unit,
    coverItemFocusRequesters: Map<String, FocusRequester>,
    onTrackFocus: (String) -> Unit,
    defaultFocusRequester: FocusRequester,
    channelSelectorFocusRequester: FocusRequester,
) {
    val scrollState = rememberScrollState()
    val tabTopPadding = dimensionResource(R.dimen.game_options_section_padding)
    val tabBottomPadding = dimensionResource(R.dimen.game_options_media_bottom_padding)
    val platformAspectRatio =
        state.game.aspectRatio ?: mediaAspectRatio(androidx.compose.ui.platform.LocalContext.current, MediaPickerType.COVER)
    BoxWithConstraints(
        modifier =
            Modifier.fillMaxSize().onPreviewKeyEvent { event ->
                // X (or Delete) on the cover tab asks to delete the active cover.
                val isDelete = event.key == Key.ButtonX || event.key == Key.Delete
                if (isDelete && event.type == KeyEventType.KeyUp && state.game.effectiveCoverUri != null) {
                    onRequestDelete()
                    true
                } else {
                    false
                }
            },
    ) {
        val body =
            CoverTabContent3(
                tabTopPadding = tabTopPadding,
                tabBottomPadding = tabBottomPadding,
                overlayColumnMinHeight = dimensionResource(R.dimen.game_options_icon_button_size) * 2,
                scrollState = scrollState,
                allCovers = state.game.allCovers,
                state = state,
                overlayOverrideCallbacks = callbacks,
                overlayEditFocusRequester = channelSelectorFocusRequester,
                platformAspectRatio = platformAspectRatio,
                onSetActiveCover = setActiveCover,
                onToggleEditMediaSelection = toggleEditModeWrapper,
                onScrapeMediaType = scrapeMediaWrapper,
                onSelectMediaFromGallery = selectMediaWrapper,
                dropdownHostState = hostState,
                onDropdownVisibilityChanged = onDropdownVisibilityChanged,
                focusRequesters = coverItemFocusRequesters,
                onItemFocused = onTrackFocus,
                addButtonFocusRequester = defaultFocusRequester,
            )
        with(body) { this@BoxWithConstraints.invoke() }
    }
}

/** Lays its children out in rows of [columns] equal-width cells. */
@Composable
internal fun MediaSectionGrid(
    columns: Int,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    val spacing = dimensionResource(R.dimen.spacing_small)
    Layout(content = content, modifier = modifier) { measurables, constraints ->
        val gap = spacing.roundToPx()
        val cellWidth = ((constraints.maxWidth - gap * (columns - 1)) / columns).coerceAtLeast(0)
        val placeables = measurables.map { it.measure(Constraints(minWidth = cellWidth, maxWidth = cellWidth)) }
        val rows = placeables.chunked(columns)
        val height = rows.sumOf { row -> row.maxOf { it.height } } + gap * (rows.size - 1).coerceAtLeast(0)
        layout(constraints.maxWidth, height) {
            var y = 0
            rows.forEach { row ->
                row.forEachIndexed { index, placeable -> placeable.place(index * (cellWidth + gap), y) }
                y += row.maxOf { it.height } + gap
            }
        }
    }
}

/** The four media sections of the Media tab: screenshots, fanart, logos and videos. */
@Composable
internal fun MediaGridContent(
    screenshots: List<MediaItem>,
    fanart: List<MediaItem>,
    logos: List<MediaItem>,
    videos: List<MediaItem>,
    state: GameOptionsUiState,
    overlayCallbacks: GameOptionsOverlayCallbacks,
    mediaEditCallbacks: GameOptionsMediaEditCallbacks,
    mediaCallbacks: GameOptionsMediaCallbacks,
    dropdownHostState: GamepadDropdownHostState,
    itemFocusRequesters: Map<String, FocusRequester>,
    defaultFocusRequester: FocusRequester,
    fanartFocusRequester: FocusRequester,
    logoFocusRequester: FocusRequester,
    videoFocusRequester: FocusRequester,
    lastFocusedMediaIdState: androidx.compose.runtime.MutableState<String>,
) {
    MediaSectionsContent(
        screenshots = screenshots,
        uiState = state,
        overlayCallbacks = overlayCallbacks,
        mediaEditCallbacks = mediaEditCallbacks,
        mediaCallbacks = mediaCallbacks,
        dropdownHostState = dropdownHostState,
        mediaFocusRequesters = itemFocusRequesters,
        screenshotsAddFocusRequester = defaultFocusRequester,
        fanart = fanart,
        fanartAddFocusRequester = fanartFocusRequester,
        logos = logos,
        logosAddFocusRequester = logoFocusRequester,
        videos = videos,
        videosAddFocusRequester = videoFocusRequester,
        lastFocusedMediaId = lastFocusedMediaIdState,
    )
}

/** Audio tab: pick, manage or clear the game's background music. */
@Composable
internal fun AudioTabContent(
    state: GameOptionsUiState,
    audioSelectFocusRequester: FocusRequester,
    audioManageFocusRequester: FocusRequester,
    audioExportFocusRequester: FocusRequester,
    onBrowseBackgroundMusic: () -> Unit,
    onManageAudio: () -> Unit,
    onClearBackgroundMusic: () -> Unit,
) {
    val spacing = dimensionResource(R.dimen.spacing_small)
    MediaSectionContainer(
        title = stringResource(R.string.settings_audio_music_title),
        modifier = Modifier.padding(top = dimensionResource(R.dimen.game_options_section_padding)),
    ) {
        Text(
            text = state.game.backgroundMusicUri?.let { android.net.Uri.parse(it).lastPathSegment ?: it }
                ?: stringResource(R.string.settings_audio_music_none),
            style = MaterialTheme.typography.bodyMedium,
        )
        Row(horizontalArrangement = Arrangement.spacedBy(spacing)) {
            Button(onClick = onBrowseBackgroundMusic, modifier = Modifier.focusRequester(audioSelectFocusRequester)) {
                AudioMusicButtonContent(state)
            }
            OutlinedButton(onClick = onManageAudio, modifier = Modifier.focusRequester(audioManageFocusRequester)) {
                Text(stringResource(R.string.settings_audio_music_library_button))
            }
            OutlinedButton(
                onClick = onClearBackgroundMusic,
                enabled = state.game.backgroundMusicUri != null,
                modifier = Modifier.focusRequester(audioExportFocusRequester),
            ) {
                Text(stringResource(R.string.settings_audio_music_clear))
            }
        }
    }
}

/** Header actions of a media section: the add menu (gallery or scrape). */
@Composable
internal fun androidx.compose.foundation.layout.RowScope.MediaSectionActions(
    onSelectFromGallery: () -> Unit,
    onScrape: () -> Unit,
    showScrape: Boolean,
    isScanning: Boolean,
    gamepadDropdownHostState: GamepadDropdownHostState?,
    onHeaderFocusedChange: (Boolean) -> Unit,
    leftExitRequester: FocusRequester?,
    onLeftExit: () -> Unit,
) {
    val addButton =
        MediaSectionAddButton(
            onSelectFromGallery = onSelectFromGallery,
            onScrape = onScrape,
            isButtonEnabled = showScrape || isScanning,
            isScrapingThisType = isScanning,
            dropdownHostState = gamepadDropdownHostState,
            onDropdownVisibilityChanged = onHeaderFocusedChange,
            addButtonFocusRequester = leftExitRequester ?: remember { FocusRequester() },
            onAddButtonFocused = onLeftExit,
        )
    with(addButton) { this@MediaSectionActions.invoke() }
}

/** Muted "no media" text, padded like the media column it stands in for. */
@Composable
internal fun MediaEmptyMessage(
    message: String,
    mediaType: MediaPickerType,
    topPadding: Dp,
    bottomPadding: Dp,
) {
    Text(
        text = message,
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
        modifier = Modifier.padding(top = topPadding, bottom = bottomPadding),
    )
}

/** Header of the cover section: the add menu offering gallery and scrape. */
@Composable
internal fun CoverSectionWithScrapeHeader(
    onSelectFromGallery: () -> Unit,
    onScrape: () -> Unit,
    showScrape: Boolean,
    isScraping: Boolean,
    state: GamepadDropdownHostState?,
    onFocusChange: (Boolean) -> Unit,
    requester: FocusRequester?,
    onRequestFocus: () -> Unit,
) {
    CoverSectionAddButton(
        onSelectFromGallery = onSelectFromGallery,
        onScrape = onScrape,
        isButtonEnabled = showScrape || isScraping,
        isScrapingCovers = isScraping,
        dropdownHostState = state,
        onDropdownVisibilityChanged = onFocusChange,
        addButtonFocusRequester = requester ?: remember { FocusRequester() },
        onAddButtonFocused = onRequestFocus,
    )
}

/** Fullscreen body: the video playing, or the image fitted to the width. */
@Composable
internal fun FullscreenMediaContent(
    imageUri: String,
    isVideo: Boolean,
) {
    if (isVideo) {
        VideoPreviewPlayer(videoUri = imageUri, modifier = Modifier.fillMaxWidth(), fitInsideBounds = true)
    } else {
        AsyncImage(model = imageUri, contentDescription = null, modifier = Modifier.fillMaxWidth())
    }
}

/** The pencil icon of an edit button. */
@Composable
internal fun EditIcon(size: Dp) {
    Icon(imageVector = Icons.Filled.Edit, contentDescription = null, modifier = Modifier.size(size))
}

/** Key handler for an edit button: a confirm key released runs [onEdit]. */
internal fun editKeyHandler(onEdit: () -> Unit): (KeyEvent) -> Boolean = { event ->
    val isConfirm = event.key == Key.Enter || event.key == Key.DirectionCenter || event.key == Key.ButtonA
    if (isConfirm && event.type == KeyEventType.KeyUp) {
        onEdit()
        true
    } else {
        false
    }
}
