/*
 * Renders the overlay settings screen as an adaptive grid with one card for each platform that has
 * ROMs and is not a system collection. Each card shows a preview, a status line, an optional mute
 * switch and a configure button. Choosing configure wraps the platform and the caller's suspend
 * callbacks in an OverlayConfigRequest. That request goes either to the host from
 * LocalOverlayConfigHost or into local state, which shows OverlayConfigFlow inline until it is
 * dismissed. A card loads its sample cover only while an overlay is active.
 * loadAllPlatformCopySources gathers other platforms' pickable overlays for the flow to offer as
 * copy sources.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.SlidersHorizontal
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.data.models.OverlaySaveRequest
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.data.models.UserOverlaySaveRequest
import com.obnelia.launcher.domain.theme.OverlayCardData
import com.obnelia.launcher.domain.theme.OverlayCardStatus
import com.obnelia.launcher.domain.theme.OverlayLibraryOption
import com.obnelia.launcher.domain.theme.OverlayPickerOption
import com.obnelia.launcher.domain.theme.OverlaySelection
import com.obnelia.launcher.ui.home.settings.SettingsSectionCard
import com.obnelia.launcher.ui.home.settings.SettingsSectionHeader
import com.obnelia.launcher.ui.home.settings.SettingsSwitch
import com.obnelia.launcher.ui.modifiers.gamepadScroll
import com.obnelia.launcher.ui.modifiers.settingsCircleInteractiveFocus

/**
 * Every callback defaults to an empty list, null, zeros or a success result, so a caller need only
 * pass the ones it uses. The composable itself performs no data access; each action is forwarded
 * to these callbacks.
 */
@Composable
fun OverlaysSettingsContent(
    platforms: List<PlatformWithDetails>,
    romCounts: Map<String, Int> = emptyMap(),
    overlayCardData: Map<String, OverlayCardData> = emptyMap(),
    onSetMuted: (platformId: String, muted: Boolean) -> Unit = { _, _ -> },
    onLoadPreviewCover: suspend (platformId: String) -> String? = { _ -> null },
    onLoadPickerOptions: suspend (platformId: String) -> List<OverlayPickerOption> = { emptyList() },
    onLoadSelection: suspend (platformId: String) -> OverlaySelection? = { null },
    onSelectPack: suspend (platformId: String, packName: String, variantName: String) -> Result<Unit> =
        { _, _, _ -> Result.success(Unit) },
    onSelectDefault: suspend (platformId: String, presetName: String) -> Result<Unit> =
        { _, _ -> Result.success(Unit) },
    onSelectCustom: suspend (platformId: String) -> Result<Unit> = { Result.success(Unit) },
    onSelectNone: suspend (platformId: String) -> Result<Unit> = { Result.success(Unit) },
    onClearOverlay: suspend (platformId: String) -> Result<Unit> = { Result.success(Unit) },
    onLoadLibraries: suspend () -> List<OverlayLibraryOption> = { emptyList() },
    onLoadRootPath: suspend () -> String = { "" },
    onSelectLibrary: suspend (platformId: String, libraryId: String) -> Result<Unit> =
        { _, _ -> Result.success(Unit) },
    onAddLibraryOverlay: suspend (
        request: OverlaySaveRequest,
        platformId: String,
        name: String,
    ) -> Result<String> = { _, _, _ -> Result.success("") },
    onSaveUserOverlay: suspend (request: UserOverlaySaveRequest) -> Result<Unit> =
        { Result.success(Unit) },
    onImportPack: suspend (sourceUri: String, libraryId: String) -> Result<String> =
        { _, _ -> Result.success("") },
    onRenameOverlay: suspend (overlayId: String, newName: String) -> Result<Unit> =
        { _, _ -> Result.success(Unit) },
    onDeleteOverlay: suspend (overlayId: String) -> Result<Unit> = { Result.success(Unit) },
    onLoadImageSize: suspend (uri: String) -> Pair<Int, Int> = { 0 to 0 },
    modifier: Modifier = Modifier,
) {
    // Null means no host is present; in that case the request is kept in configRequest below and
    // drawn inline.
    val configHost = LocalOverlayConfigHost.current
    // Kept across recompositions. A non-null value means the inline flow is open, and its
    // onDismiss resets the value to null.
    var configRequest by remember { mutableStateOf<OverlayConfigRequest?>(null) }
    // Builds a new request on each click, capturing platformId so that platform-bound callbacks
    // such as onSelectLibrary and onAddLibraryOverlay fit the request's narrower signatures. The
    // first ten arguments are positional, so their order must match OverlayConfigRequest's
    // parameter order. onCreateLibraryOverlay drops the returned String with map { }; a failure
    // passes through unchanged. onLoadAllPlatformOverlays reads the full platforms list, not
    // configurablePlatforms, so platforms with no ROMs can still supply overlays.
    val openConfig: (PlatformWithDetails) -> Unit = { platform ->
        val platformId = platform.platform.id
        val request = OverlayConfigRequest(
            platform,
            { Result.success(Unit) },
            onLoadPreviewCover,
            onLoadPickerOptions,
            onLoadSelection,
            onSelectPack,
            onSelectDefault,
            onSelectCustom,
            onSelectNone,
            onClearOverlay,
            onLoadAllPlatformOverlays = { loadAllPlatformCopySources(platforms, onLoadPickerOptions) },
            onLoadLibraryOptions = onLoadLibraries,
            onNextLibraryOverlayName = onLoadRootPath,
            onSelectLibraryOverlay = { libraryId -> onSelectLibrary(platformId, libraryId) },
            onCreateLibraryOverlay = { saveRequest, name -> onAddLibraryOverlay(saveRequest, platformId, name).map { } },
            onSaveLibraryOverlay = onSaveUserOverlay,
            onDuplicateLibraryOverlay = onImportPack,
            onRenameLibraryOverlay = onRenameOverlay,
            onDeleteLibraryOverlay = onDeleteOverlay,
            onLibraryOverlayUsage = onLoadImageSize,
        )
        // Use the host when one is provided; otherwise show the flow inline.
        if (configHost != null) configHost(request) else configRequest = request
    }

    // The same state goes to both the grid and gamepadScroll, so gamepad input scrolls this exact
    // list.
    val gridState = rememberLazyGridState()
    val outerPadding = dimensionResource(R.dimen.overlay_settings_list_padding)
    val itemSpacing = dimensionResource(R.dimen.overlay_settings_item_spacing)
    // GridCells.Adaptive fits as many columns of at least this width as the space allows. For
    // example, 1000dp of space, a 300dp minimum and 16dp spacing give (1000+16)/(300+16) = 3
    // columns.
    val minCardWidth = dimensionResource(R.dimen.overlay_settings_card_min_width)

    // System collections aren't real platforms; platforms with a zero count are hidden.
    val configurablePlatforms = remember(platforms, romCounts) {
        // A platform missing from romCounts counts as 0 and is hidden. With the default empty map,
        // every platform is hidden and the empty message shows instead. The remember is keyed on
        // both inputs, so the filter reruns when either one changes.
        platforms.filter { !SystemCollections.isSystemCollection(it.platform.id) && (romCounts[it.platform.id] ?: 0) > 0 }
    }

    LazyVerticalGrid(
        columns = GridCells.Adaptive(minCardWidth),
        modifier = modifier
            .fillMaxSize()
            .padding(outerPadding)
            .gamepadScroll(gridState),
        state = gridState,
        verticalArrangement = Arrangement.spacedBy(itemSpacing),
        horizontalArrangement = Arrangement.spacedBy(itemSpacing),
    ) {
        // Header spans the full row.
        item(span = { GridItemSpan(maxLineSpan) }) {
            SettingsSectionHeader(
                title = stringResource(R.string.settings_overlays_title),
                subtitle = stringResource(R.string.settings_overlays_subtitle),
            )
        }
        // The empty message also spans the whole row, so it stays full width even when several
        // columns fit.
        if (configurablePlatforms.isEmpty()) {
            item(span = { GridItemSpan(maxLineSpan) }) {
                SettingsSectionCard {
                    Text(
                        text = stringResource(R.string.settings_overlays_empty),
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        } else {
            // Keying by platform id keeps each card's remembered state and focus with its platform
            // when the list changes. Ids must be unique, because the lazy grid rejects duplicate
            // keys. getValue throws when overlayCardData has no entry for a shown platform, so the
            // caller must supply one for each.
            items(configurablePlatforms, key = { it.platform.id }) { platform ->
                PlatformOverlayCard(
                    platform = platform,
                    cardData = overlayCardData.getValue(platform.platform.id),
                    onConfigureClick = { openConfig(platform) },
                    onSetMuted = { muted -> onSetMuted(platform.platform.id, muted) },
                    onLoadPreviewCover = onLoadPreviewCover,
                )
            }
        }
    }

    // Only reached when no host took the request. It is composed after the grid, so it draws above
    // it.
    configRequest?.let { request ->
        OverlayConfigFlow(request = request, onDismiss = { configRequest = null })
    }
}

/**
 * Lays out a single platform row. The preview and labels, the mute switch and the configure button
 * sit side by side at a fixed height. The preview and labels share the whole remaining width
 * through weight(1f).
 */
@Composable
internal fun PlatformOverlayCard(
    platform: PlatformWithDetails,
    cardData: OverlayCardData,
    onConfigureClick: () -> Unit,
    onSetMuted: (Boolean) -> Unit,
    onLoadPreviewCover: suspend (platformId: String) -> String?,
) {
    // One sound manager serves the click handlers, the switch and the button's focus modifier, so
    // they all play the same sounds.
    val gamepadSoundManager = LocalSoundManager.current
    val sidePadding = dimensionResource(R.dimen.overlay_card_padding)
    val textSpacing = dimensionResource(R.dimen.overlay_card_label_spacing)
    val contentGap = dimensionResource(R.dimen.spacing_small)
    val previewCornerRadius = dimensionResource(R.dimen.overlay_card_preview_corner_radius)
    val cardHeight = dimensionResource(R.dimen.overlay_card_height)
    val previewWidth = dimensionResource(R.dimen.overlay_card_preview_width)
    // The card has an overlay when it carries a preview image.
    val overlayActive = cardData.previewImageUri != null
    // Returns null until the load finishes, and again whenever the card has no overlay, so the
    // preview can show the overlay alone first.
    val sampleCoverUri = rememberOverlaySampleCover(
        platformId = platform.platform.id,
        hasOverlay = overlayActive,
        onLoadPreviewCover = onLoadPreviewCover,
    )
    // Aspect of the decoded sample cover, used to lay out the preview.
    val sampleDecodedArtAspect = rememberDecodedCoverAspect(sampleCoverUri, cardData.previewCoverWindow)

    // True while the card or anything inside it has focus.
    var cardFocused by remember { mutableStateOf(false) }

    // hasFocus is true when the switch or the button inside the card is focused. cardFocused
    // passes that to OverlayCardMedia so the preview can react even though the clickable row
    // cannot take focus.
    SettingsSectionCard(
        modifier = Modifier
            .fillMaxWidth()
            .onFocusChanged { cardFocused = it.hasFocus },
        contentPadding = sidePadding,
        spacing = 0.dp,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(cardHeight),
            horizontalArrangement = Arrangement.spacedBy(contentGap),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Preview and labels open the configuration on click without taking focus themselves.
            Row(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .focusProperties { canFocus = false }
                    .clickable(
                        onClickLabel = stringResource(
                            R.string.overlay_configure_content_description,
                            platform.platform.displayName,
                        ),
                    ) {
                        // The sound plays before the callback, so it is heard even if opening the
                        // configuration replaces this screen.
                        gamepadSoundManager.playSelectionSound()
                        onConfigureClick()
                    },
                horizontalArrangement = Arrangement.spacedBy(contentGap),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxHeight()
                        .width(previewWidth),
                ) {
                    // Arguments are positional, including the two literal nulls, so they must stay
                    // in OverlayCardMedia's parameter order.
                    OverlayCardMedia(
                        cardData.previewCoverWindow,
                        sampleDecodedArtAspect,
                        sampleCoverUri,
                        cardData.previewImageUri,
                        null,
                        cardData.previewMaskUri,
                        null,
                        cardData.previewConfig,
                        previewCornerRadius,
                        cardFocused,
                    )
                }

                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(textSpacing),
                ) {
                    Text(
                        text = platform.platform.displayName,
                        style = MaterialTheme.typography.titleMedium,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                    // Loading also counts as not None. For example, status Loading with shown true
                    // is highlighted, while status None with shown true gives false and the muted
                    // colour.
                    val shownNow = cardData.status != OverlayCardStatus.None && cardData.shown
                    // The muted wording appears only when the toggle is offered and the overlay is
                    // hidden. A card with showMuteToggle false and shown false shows the plain
                    // status.
                    Text(
                        text = overlayCardStatusText(cardData.status, muted = cardData.showMuteToggle && !cardData.shown),
                        style = MaterialTheme.typography.labelSmall,
                        color = if (shownNow) MaterialTheme.colorScheme.primary
                        else MaterialTheme.colorScheme.onSurfaceVariant,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                    )
                }
            }

            // The switch shows whether the overlay is shown, so muting is its inverse.
            if (cardData.showMuteToggle) {
                // The switch keeps no state of its own; it flips only when the caller sends new
                // cardData with an updated shown value.
                SettingsSwitch(
                    checked = cardData.shown,
                    onCheckedChange = { wantOn -> onSetMuted(!wantOn) },
                    soundManager = gamepadSoundManager,
                    contentDescription = stringResource(
                        R.string.overlay_card_mute_description,
                        platform.platform.displayName,
                    ),
                )
            }

            // This button is the card's focus target for gamepads, because the preview row above
            // is set to canFocus = false.
            IconButton(
                onClick = {
                    gamepadSoundManager.playSelectionSound()
                    onConfigureClick()
                },
                modifier = Modifier.settingsCircleInteractiveFocus(gamepadSoundManager),
            ) {
                Icon(
                    imageVector = Lucide.SlidersHorizontal,
                    contentDescription = stringResource(
                        R.string.overlay_configure_content_description,
                        platform.platform.displayName,
                    ),
                )
            }
        }
    }
}

/** Loads the platform's sample cover only while it has an overlay, else null. */
@Composable
private fun rememberOverlaySampleCover(
    platformId: String,
    hasOverlay: Boolean,
    onLoadPreviewCover: suspend (platformId: String) -> String?,
): String? {
    // The state is keyed on platformId, so a grid slot reused for another platform starts at null
    // instead of showing the old platform's cover.
    var sampleCoverUri by remember(platformId) { mutableStateOf<String?>(null) }
    // Restarting on either key cancels any load still running. When hasOverlay turns false, the
    // cover is cleared to null without a call.
    LaunchedEffect(platformId, hasOverlay) {
        // A blank result from the loader is stored as null, so callers only ever get null or a
        // non-blank URI.
        sampleCoverUri = if (hasOverlay) onLoadPreviewCover(platformId)?.takeIf { it.isNotBlank() } else null
    }
    return sampleCoverUri
}

/**
 * Maps each status to a localized label and, when muted is true, wraps it in the muted format
 * string.
 */
@Composable
private fun overlayCardStatusText(status: OverlayCardStatus, muted: Boolean): String {
    // The when has no else branch, so each OverlayCardStatus case must be handled here for it to
    // compile.
    val base = when (status) {
        OverlayCardStatus.Loading -> stringResource(R.string.overlay_status_loading)
        OverlayCardStatus.None -> stringResource(R.string.overlay_status_none)
        is OverlayCardStatus.Default ->
            stringResource(R.string.overlay_status_default, status.presetName)
        is OverlayCardStatus.FromPack -> {
            // Copying variantName into a local lets the null check smart-cast it to a non-null
            // String for the format call.
            val variant = status.variantName
            if (variant != null) {
                stringResource(R.string.overlay_status_from_pack, status.packName, variant)
            } else {
                stringResource(R.string.overlay_status_from_pack_generic, status.packName)
            }
        }
        OverlayCardStatus.Custom -> stringResource(R.string.overlay_status_custom)
        is OverlayCardStatus.Library -> status.name
    }
    // For example, Custom with muted true gives the muted string formatted with the custom label.
    return if (muted) stringResource(R.string.overlay_status_muted, base) else base
}

/**
 * Non-system platforms paired with their pickable overlays.
 */
internal suspend fun loadAllPlatformCopySources(
    platforms: List<PlatformWithDetails>,
    loadPickerOptions: suspend (platformId: String) -> List<OverlayPickerOption>,
): List<OverlayCopySourcePlatform> {
    // Options are loaded one platform at a time, in list order, with one suspend call per
    // non-system platform, and that order is kept in the result. An exception from any single load
    // aborts the whole list. Empty platforms are removed only after their load, so they still cost
    // one call each.
    return platforms
        .filter { !SystemCollections.isSystemCollection(it.platform.id) }
        .map { d ->
            OverlayCopySourcePlatform(
                d.platform.id,
                d.platform.displayName,
                loadPickerOptions(d.platform.id),
            )
        }
        // A platform with no overlays can't be a copy source.
        .filter { it.options.isNotEmpty() }
}
