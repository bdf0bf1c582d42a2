/*
 * Draws the overlay picker panel as one Compose column: an optional error line, then either a
 * loading spinner while the pack list is null or a two-pane row, then a divider and a controller
 * hint footer. The left pane previews the active selection and the right pane shows a header plus
 * a three-column grid of overlay cards. The class is built from state and callbacks owned by its
 * caller and is then invoked like a composable. Mutable states such as copyMode, active,
 * packFilter and the two delete-confirm flags are shared with that caller, so writes made here or
 * in the key handler show up on the next recomposition. copyMode picks the grid's data source, the
 * header text, whether the new-overlay control appears and which footer hints are built.
 */
package com.obnelia.launcher.ui.home

import android.net.Uri
import android.view.KeyEvent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.entities.Platform
import com.obnelia.launcher.domain.theme.OverlayLibraryOption
import com.obnelia.launcher.domain.theme.OverlayPickerOption
import com.obnelia.launcher.ui.components.controllerPromptFor
import com.obnelia.launcher.ui.designsystem.adaptive.ContainerWidthDefaults
import com.obnelia.launcher.ui.modifiers.gamepadScroll
import com.obnelia.launcher.ui.overlay.OverlayHint
import com.obnelia.launcher.ui.overlay.OverlayHintFooter
import com.obnelia.launcher.ui.overlay.OverlayHintSide
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Content of the overlay picker panel: the preview column, the library grid with its header
 * controls, and the pinned controller hint footer.
 */
internal class OverlayPickerContent(
    private val dropdownHostState: GamepadDropdownHostState,
    private val copyMode: MutableState<Boolean>,
    private val currentAdjustTarget: () -> PickerAdjustTarget,
    private val performAdjust: () -> Unit,
    private val customCardFocused: Boolean,
    private val focusedLibraryOption: OverlayLibraryOption?,
    private val requestLibraryDelete: (OverlayLibraryOption) -> Unit,
    private val clearToNoOverlay: () -> Unit,
    private val contentPadding: Dp,
    private val footerVerticalGap: Dp,
    private val gridSpacing: Dp,
    private val showDeleteCustomConfirm: MutableState<Boolean>,
    private val showDeleteLibraryConfirm: MutableState<OverlayLibraryOption?>,
    private val requestCustomDelete: () -> Unit,
    private val active: MutableState<PickerActive?>,
    private val packs: List<OverlayPickerOption>?,
    private val errorMessage: MutableState<String?>,
    private val gameScope: Boolean,
    private val displayName: String,
    private val cardCorner: Dp,
    private val labelSpacing: Dp,
    private val displayArtAspect: Float,
    private val sampleCover: MutableState<String?>,
    private val customSlotOccupied: Boolean,
    private val gridItems: List<OverlayPickerGridItem>,
    private val copySources: List<OverlayCopySource>,
    private val scope: CoroutineScope,
    private val platformCoverAspect: Float,
    private val onCardActivate: (OverlayPickerGridItem) -> Unit,
    private val builtinSublabel: String,
    private val librarySublabel: String,
    private val usePlatformTitle: String,
    private val usePlatformSubtitle: String,
    private val platform: Platform,
    private val customLabel: String,
    private val customSublabel: String,
    private val distinctPacks: List<Pair<String, String>>,
    private val packFilter: MutableState<String?>,
    private val soundManager: SoundManager,
    private val filePickerLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val newOverlayChipFocus: FocusRequester,
    private val libraryOptions: MutableState<List<OverlayLibraryOption>>,
    private val firstCardFocus: FocusRequester,
    private val focusedGridKey: MutableState<String?>,
) {
    // Takes requestDismiss from the caller and wires it only to the B "close" hint outside copy
    // mode. Every other input comes from the constructor, so this composable has no local state
    // apart from the grid scroll state and the card focus requesters.
    @Composable
    operator fun invoke(requestDismiss: () -> Unit) {
        // This is true while the dropdown host is showing or either delete confirmation is
        // pending. showDeleteLibraryConfirm counts as pending whenever it holds an option. The
        // value is handed to the key handler as quickKeysBlocked, and it is also a remember key,
        // so the handler is rebuilt whenever it flips.
        val confirmActive = dropdownHostState.isVisible || showDeleteCustomConfirm.value ||
            showDeleteLibraryConfirm.value != null
        // A single read of copy mode is used by the header text, the new-overlay dropdown, the
        // grid's cell count and the footer hints, so those parts stay consistent within one
        // composition.
        val inCopyMode = copyMode.value
        // The root fills the panel. Bottom padding uses footerVerticalGap instead of
        // contentPadding, so the space under the pinned footer matches the gap between the
        // footer's divider and its hints.
        Column(
            modifier =
                Modifier
                    .fillMaxSize()
                    .onPreviewKeyEvent(
                        remember(
                            confirmActive,
                            copyMode,
                            currentAdjustTarget,
                            performAdjust,
                            customCardFocused,
                            focusedLibraryOption,
                            requestLibraryDelete,
                            clearToNoOverlay,
                        ) {
                            // onPreviewKeyEvent sees each key event before the focused descendant
                            // does, so this handler gets the first chance at controller buttons.
                            // It is remembered against the listed inputs and rebuilt when any of
                            // them change. It receives the copyMode and active states themselves,
                            // not their current values, so it can read and write them without
                            // being rebuilt.
                            OverlayPickerKeyHandler(
                                quickKeysBlocked = confirmActive,
                                currentAdjustTarget = currentAdjustTarget,
                                performAdjust = performAdjust,
                                customCardFocused = customCardFocused,
                                focusedLibraryOption = focusedLibraryOption,
                                requestCustomDelete = requestCustomDelete,
                                requestLibraryDelete = requestLibraryDelete,
                                clearToNoOverlay = clearToNoOverlay,
                                copyModeState = copyMode,
                                activeState = active,
                            )
                        },
                    ).padding(
                        start = contentPadding,
                        top = contentPadding,
                        end = contentPadding,
                        bottom = footerVerticalGap,
                    ),
            verticalArrangement = Arrangement.spacedBy(gridSpacing),
        ) {
            // When the caller has set an error, it appears as the first row above the loading or
            // content area. It uses the theme error color and is cut off with an ellipsis after
            // two lines.
            errorMessage.value?.let { message ->
                Text(
                    text = message,
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.error,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            // A null pack list means loading is still in progress. An empty list is not loading,
            // so it falls through to the normal two-pane layout.
            if (packs == null) {
                // The label is resolved here because the semantics block below is not composable
                // and cannot call stringResource itself.
                val loadingLabel = stringResource(R.string.overlay_picker_loading)
                // weight(1f) makes the spinner box take all the height left over after the error
                // line and footer, which keeps the footer pinned to the bottom while loading.
                Box(
                    modifier = Modifier.fillMaxWidth().weight(1f),
                    contentAlignment = Alignment.Center,
                ) {
                    // The spinner has no visible text, so the loading label is exposed to
                    // accessibility services as its content description.
                    CircularProgressIndicator(
                        modifier = Modifier.semantics { contentDescription = loadingLabel },
                    )
                }
            } else {
                // The two panes split the row's width by weight, 0.30 to 0.70, after the
                // gridSpacing gap is taken out. The row takes the remaining height with
                // weight(1f), like the loading box it replaces.
                Row(
                    modifier = Modifier.fillMaxWidth().weight(1f),
                    horizontalArrangement = Arrangement.spacedBy(gridSpacing),
                    verticalAlignment = Alignment.Top,
                ) {
                    Column(
                        modifier = Modifier.weight(0.30f).fillMaxHeight(),
                        verticalArrangement = Arrangement.spacedBy(gridSpacing),
                    ) {
                        // The preview pane title is a fixed string in game scope. Otherwise it is
                        // a formatted string with displayName filled in.
                        Text(
                            text =
                                if (gameScope) {
                                    // Shown when the picker is scoped to a single game.
                                    stringResource(R.string.game_options_overlay_picker_title)
                                } else {
                                    // displayName is the format argument of the title resource.
                                    stringResource(R.string.overlay_dialog_title, displayName)
                                },
                            style = MaterialTheme.typography.titleMedium,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        // let returns the result of its lambda, and the lambda ends with a Column
                        // call that returns Unit, which is non-null. So the elvis fallback below
                        // runs only when active.value is null, meaning no overlay is selected.
                        active.value?.let { selected ->
                            val placeholderIcon = selected.placeholderIcon
                            // The clip and surface-variant background are added only for the
                            // placeholder icon case. The media branch draws its own rounded
                            // corners through cornerRadius.
                            val previewModifier =
                                Modifier.fillMaxWidth().weight(1f).let {
                                    // No placeholder icon means the media branch below draws the
                                    // preview, so the plain modifier is kept.
                                    if (placeholderIcon == null) {
                                        it
                                    } else {
                                        // The rounded surfaceVariant tile gives the placeholder
                                        // icon a card-shaped backdrop.
                                        it
                                            .clip(RoundedCornerShape(cardCorner))
                                            .background(MaterialTheme.colorScheme.surfaceVariant)
                                    }
                                }
                            // weight(1f) inside the left column lets the preview take whatever
                            // height the title and labels leave.
                            Box(modifier = previewModifier, contentAlignment = Alignment.Center) {
                                // A selection with a placeholder icon has no image to preview, so
                                // only the tinted icon is drawn.
                                if (placeholderIcon != null) {
                                    // The icon is decorative, so its content description is null.
                                    // The title below names the selection.
                                    Icon(
                                        imageVector = placeholderIcon,
                                        contentDescription = null,
                                        modifier = Modifier.size(dimensionResource(R.dimen.overlay_picker_reset_icon_size)),
                                        tint = MaterialTheme.colorScheme.onSurfaceVariant,
                                    )
                                } else {
                                    // The preview draws the selected overlay on top of
                                    // sampleCover.value. The selection's cover window aspect is
                                    // passed next to the card's displayArtAspect. Both a URI and a
                                    // preset drawable are passed for the overlay image and for the
                                    // mask, taken from the selection.
                                    OverlayCardMedia(
                                        coverAspectRatio = selected.coverWindowAspect,
                                        cardAspectRatio = displayArtAspect,
                                        coverUri = sampleCover.value,
                                        overlayImageUri = selected.overlayImageUri,
                                        overlayPresetDrawableRes = selected.overlayPresetDrawableRes,
                                        maskUri = selected.overlayMaskUri,
                                        maskPresetRes = selected.overlayMaskDrawableRes,
                                        config = selected.config,
                                        cornerRadius = cardCorner,
                                    )
                                }
                            }
                            // A caption under the preview: the selection title, plus a subtitle
                            // only when it is non-null. Both are single-line, centered and
                            // ellipsized.
                            Column(
                                horizontalAlignment = Alignment.CenterHorizontally,
                                verticalArrangement = Arrangement.spacedBy(labelSpacing),
                                modifier = Modifier.fillMaxWidth(),
                            ) {
                                Text(
                                    text = selected.title,
                                    style = MaterialTheme.typography.titleMedium,
                                    textAlign = TextAlign.Center,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,
                                    modifier = Modifier.fillMaxWidth(),
                                )
                                // A null subtitle leaves the title as the only caption line.
                                selected.subtitle?.let { subtitle ->
                                    Text(
                                        text = subtitle,
                                        style = MaterialTheme.typography.labelMedium,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                        textAlign = TextAlign.Center,
                                        maxLines = 1,
                                        overflow = TextOverflow.Ellipsis,
                                        modifier = Modifier.fillMaxWidth(),
                                    )
                                }
                            }
                        } ?: Box(
                            modifier =
                                Modifier
                                    .fillMaxWidth()
                                    .weight(1f)
                                    .clip(RoundedCornerShape(cardCorner))
                                    .background(MaterialTheme.colorScheme.surfaceVariant),
                            contentAlignment = Alignment.Center,
                        ) {
                            // This is the no-selection placeholder inside the rounded
                            // surface-variant box that the elvis branch draws.
                            Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(labelSpacing)) {
                                // The "none" title always shows when nothing is selected.
                                Text(
                                    text = stringResource(R.string.overlay_picker_none_title),
                                    style = MaterialTheme.typography.bodyMedium,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                                // The extra explanatory line appears only when the custom slot
                                // already holds an overlay.
                                if (customSlotOccupied) {
                                    // This sub-copy line is centered because it may wrap to more
                                    // than one line.
                                    Text(
                                        text = stringResource(R.string.overlay_picker_no_overlay_subcopy),
                                        style = MaterialTheme.typography.labelMedium,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                        textAlign = TextAlign.Center,
                                    )
                                }
                            }
                        }
                    }
                    // The right pane holds the header row and the grid. It takes 0.70 of the row's
                    // width and all of its height.
                    Column(
                        modifier = Modifier.weight(0.70f).fillMaxHeight(),
                        verticalArrangement = Arrangement.spacedBy(gridSpacing),
                    ) {
                        // The header row has a label that takes the free width through weight(1f),
                        // followed by up to two dropdowns.
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(gridSpacing),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // count feeds the library header only; in copy mode the header shows
                            // fixed text instead.
                            val count = gridItems.size
                            // The header text and its color both switch on copy mode. Copy mode
                            // shows its own header in the primary color.
                            Text(
                                text =
                                    if (inCopyMode) {
                                        // Copy mode replaces the item count with its own header,
                                        // drawn in the primary color below.
                                        stringResource(R.string.overlay_picker_copy_mode_header)
                                    } else {
                                        // count is passed twice: once to choose the plural form
                                        // and once as the number formatted into it. For example, 1
                                        // picks the singular entry and 5 picks the plural entry
                                        // showing "5". The result then fills the library header
                                        // string.
                                        stringResource(
                                            R.string.overlay_picker_library_header,
                                            pluralStringResource(R.plurals.overlay_picker_library_count, count, count),
                                        )
                                    },
                                style = MaterialTheme.typography.labelMedium,
                                color =
                                    if (inCopyMode) {
                                        // The primary color marks that the grid is in copy mode.
                                        MaterialTheme.colorScheme.primary
                                    } else {
                                        // Outside copy mode the header uses the muted
                                        // onSurfaceVariant color.
                                        MaterialTheme.colorScheme.onSurfaceVariant
                                    },
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                                modifier = Modifier.weight(1f),
                            )
                            // The filter is shown when there is at least one pack or at least one
                            // library entry. This result also decides below whether the
                            // new-overlay dropdown blocks Left.
                            val canFilterPacks =
                                distinctPacks.isNotEmpty() || libraryOptions.value.isNotEmpty()
                            // Without packs or library entries there is nothing to filter, so only
                            // the new-overlay control stays in the header.
                            if (canFilterPacks) {
                                // Choosing an option writes its key into packFilter. A null
                                // selectedKey is passed through as-is. Both dropdowns share
                                // dropdownHostState, whose visibility also feeds confirmActive
                                // above.
                                OverlayPackFilterDropdown(
                                    packOptions = distinctPacks,
                                    hasLibraryEntries = libraryOptions.value.isNotEmpty(),
                                    selectedKey = packFilter.value,
                                    onSelected = { value -> packFilter.value = value },
                                    allLabel = stringResource(R.string.overlay_picker_filter_all),
                                    myOverlaysLabel = stringResource(R.string.overlay_picker_filter_my_overlays),
                                    soundManager = soundManager,
                                    dropdownState = dropdownHostState,
                                    // Up and Left have nothing to reach from the header's first control.
                                    modifier =
                                        Modifier.focusProperties {
                                            // FocusRequester.Cancel stops focus from moving in
                                            // that direction, so pressing Up or Left here leaves
                                            // focus where it is.
                                            up = FocusRequester.Cancel
                                            left = FocusRequester.Cancel
                                        },
                                )
                            }
                            // The new-overlay control is hidden in copy mode. In that mode the B
                            // hint cancels and the grid lists copy sources instead.
                            if (!inCopyMode) {
                                NewOverlayDropdown(
                                    onFromFile = { filePickerLauncher.launch("image/*") },
                                    onCopyExisting = { copyMode.value = true },
                                    soundManager = soundManager,
                                    dropdownState = dropdownHostState,
                                    modifier =
                                        Modifier.focusRequester(newOverlayChipFocus).focusProperties {
                                            // Up is blocked here for the same reason as on the
                                            // filter dropdown.
                                            up = FocusRequester.Cancel
                                            // This dropdown is the rightmost item in the header,
                                            // so Right goes nowhere.
                                            right = FocusRequester.Cancel
                                            // With the filter dropdown present, leave Left
                                            // untouched so focus lands on it; only guard Left
                                            // when the filter dropdown isn't there.
                                            if (!canFilterPacks) left = FocusRequester.Cancel
                                        },
                                )
                            }
                        }
                        // The grid scroll state is shared by the grid, its gamepadScroll modifier
                        // and focusGridIndex, so focusing a card can scroll the grid to it.
                        val gridState = rememberLazyGridState()
                        // Recreate focus requesters whenever the entry count changes so a stale
                        // focus handle never points at a removed item.
                        val cellCount = if (inCopyMode) copySources.size else gridItems.size
                        // A count change throws away every requester and builds new ones. For
                        // example, deleting one of 9 entries replaces 9 requesters with 8. Entry 0
                        // of this list is never used, because index 0 maps to firstCardFocus.
                        val cardFocusRequesters =
                            androidx.compose.runtime.remember(cellCount) {
                                List(cellCount) { FocusRequester() }
                            }

                        // Index 0 maps to the caller-owned firstCardFocus, so code outside this
                        // panel can put focus on the first card. Any other index must be less than
                        // cellCount, or the list lookup throws.
                        fun focusRequesterForIndex(index: Int): FocusRequester = if (index == 0) firstCardFocus else cardFocusRequesters[index]
                        // This is a function value so it can be passed to the cells and to
                        // focusGridIndex.
                        val focusRequesterFor: (Int) -> FocusRequester = { index -> focusRequesterForIndex(index) }
                        // Each call starts a coroutine in the caller's scope that runs
                        // focusGridIndex with the requester lookup, the target index and the grid
                        // state, so the cell's focus callback returns at once.
                        val onGridIndexFocused: (Int) -> Unit = { index ->
                            scope.launch { focusGridIndex(gridRequesterFor = focusRequesterFor, target = index, gridState = gridState) }
                        }

                        // The grid has three fixed columns, so index i sits in row i / 3 and
                        // column i % 3. For example, index 4 is in row 1, column 1. The bottom
                        // content padding leaves one gridSpacing gap under the last row when
                        // scrolled to the end.
                        LazyVerticalGrid(
                            columns = GridCells.Fixed(3),
                            state = gridState,
                            modifier = Modifier.fillMaxWidth().weight(1f).gamepadScroll(gridState),
                            contentPadding = PaddingValues(bottom = gridSpacing),
                            verticalArrangement = Arrangement.spacedBy(gridSpacing),
                            horizontalArrangement = Arrangement.spacedBy(gridSpacing),
                        ) {
                            // This reads copyMode.value directly, not the inCopyMode value read at
                            // the top. Within one composition the two agree.
                            if (copyMode.value) {
                                // Copy sources are keyed by gridKey. LazyVerticalGrid needs those
                                // keys to be unique within the list, and they keep item state
                                // attached to the same source across reorders. Each cell builds an
                                // ItemContent and invokes it with the grid item scope and the cell
                                // index.
                                itemsIndexed(copySources, key = { _, source -> source.gridKey }) { i, source ->
                                    ItemContent(
                                        items = copySources,
                                        copySources = copySources,
                                        gridRequesterFor = focusRequesterFor,
                                        focusGridIndex = onGridIndexFocused,
                                        platformCoverAspect = platformCoverAspect,
                                        displayArtAspect = displayArtAspect,
                                        onCardActivate = onCardActivate,
                                        builtinSublabel = builtinSublabel,
                                        librarySublabel = librarySublabel,
                                        sampleCover = sampleCover,
                                    ).invoke(this, i)
                                }
                            } else {
                                // Normal cells are keyed by gridKey as well. Each cell gets the
                                // full list, its index, the shared focus helpers, focusedGridKey
                                // and the active state, so it can take part in focus movement and
                                // selection.
                                itemsIndexed(gridItems, key = { _, item -> item.gridKey }) { i, item ->
                                    OverlayPickerGridCell(
                                        index = i,
                                        items = gridItems,
                                        gridItems = gridItems,
                                        gridRequesterFor = focusRequesterFor,
                                        focusGridIndex = onGridIndexFocused,
                                        platformCoverAspect = platformCoverAspect,
                                        displayArtAspect = displayArtAspect,
                                        onCardActivate = onCardActivate,
                                        builtinSublabel = builtinSublabel,
                                        librarySublabel = librarySublabel,
                                        sampleCover = sampleCover,
                                        focusedGridKey = focusedGridKey,
                                        usePlatformTitle = usePlatformTitle,
                                        usePlatformSubtitle = usePlatformSubtitle,
                                        platform = platform,
                                        customLabel = customLabel,
                                        customSublabel = customSublabel,
                                        active = active,
                                    )
                                }
                            }
                        }
                    }
                }
            }
            // Pinned hint footer under a divider.
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(footerVerticalGap),
            ) {
                // The divider separates the pinned footer from the content above. The footer is
                // the last child of the root column, so it always sits below the weighted content
                // area.
                HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
                // The hint list is rebuilt on every recomposition from copy mode, the adjust
                // target, the focused card and the current selection. Leading hints and trailing
                // hints are placed on their own sides by OverlayHintFooter.
                val footerHints =
                    buildList {
                        // In copy mode only two hints appear: B to cancel copy mode and A to use
                        // the focused source.
                        if (inCopyMode) {
                            // Tapping this hint turns copy mode off, which returns the grid,
                            // header and footer to the library view.
                            add(
                                OverlayHint(
                                    controllerPromptFor(KeyEvent.KEYCODE_BUTTON_B),
                                    label = stringResource(R.string.overlay_picker_copy_cancel),
                                    onClick = { copyMode.value = false },
                                    side = OverlayHintSide.Trailing,
                                ),
                            )
                            // This A hint carries no onClick.
                            add(
                                OverlayHint(
                                    controllerPromptFor(KeyEvent.KEYCODE_BUTTON_A),
                                    label = stringResource(R.string.overlay_picker_copy_use),
                                    side = OverlayHintSide.Trailing,
                                ),
                            )
                        } else {
                            // X adjusts the focused card; hidden when nothing adjustable is focused.
                            if (currentAdjustTarget() != PickerAdjustTarget.None) {
                                // currentAdjustTarget is called during composition, so this hint
                                // reflects the target at the time of the latest recomposition.
                                add(
                                    OverlayHint(
                                        controllerPromptFor(KeyEvent.KEYCODE_BUTTON_X),
                                        label = stringResource(R.string.overlay_picker_adjust_button),
                                        onClick = performAdjust,
                                        side = OverlayHintSide.Leading,
                                    ),
                                )
                            }
                            // Y maps to at most one action, chosen by resolveOverlayPickerYAction.
                            val isAnySelected = active.value != null
                            // copyMode is passed as false because this branch only runs outside
                            // copy mode. A library card counts as focused exactly when
                            // focusedLibraryOption is non-null.
                            val yAction =
                                resolveOverlayPickerYAction(
                                    copyMode = false,
                                    customCardFocused = customCardFocused,
                                    libraryCardFocused = focusedLibraryOption != null,
                                    hasActiveSelection = isAnySelected)
                            // Each Y action adds at most one Leading hint with its own label and
                            // callback. None adds nothing.
                            when (yAction) {
                                // The custom-delete hint calls requestCustomDelete, the same
                                // callback handed to the key handler.
                                OverlayPickerYAction.DeleteCustom ->
                                    add(
                                        OverlayHint(
                                            controllerPromptFor(KeyEvent.KEYCODE_BUTTON_Y),
                                            label = stringResource(R.string.overlay_picker_delete_custom),
                                            onClick = requestCustomDelete,
                                            side = OverlayHintSide.Leading,
                                        ),
                                    )
                                // The click runs requestLibraryDelete only while a library option
                                // is focused. If focus has already moved off, the click does
                                // nothing.
                                OverlayPickerYAction.DeleteLibrary ->
                                    add(
                                        OverlayHint(
                                            controllerPromptFor(KeyEvent.KEYCODE_BUTTON_Y),
                                            label = stringResource(R.string.overlay_picker_delete_library),
                                            onClick = { focusedLibraryOption?.let(requestLibraryDelete) },
                                            side = OverlayHintSide.Leading,
                                        ),
                                    )
                                // This hint calls clearToNoOverlay, which the key handler also
                                // receives.
                                OverlayPickerYAction.ClearOverlay ->
                                    add(
                                        OverlayHint(
                                            controllerPromptFor(KeyEvent.KEYCODE_BUTTON_Y),
                                            label = stringResource(R.string.overlay_picker_hint_no_overlay),
                                            onClick = clearToNoOverlay,
                                            side = OverlayHintSide.Leading,
                                        ),
                                    )
                                // With no Y action, no Y hint is shown.
                                OverlayPickerYAction.None -> Unit
                            }
                            // B closes the picker through requestDismiss, the only use of that
                            // parameter.
                            add(
                                OverlayHint(
                                    controllerPromptFor(KeyEvent.KEYCODE_BUTTON_B),
                                    label = stringResource(R.string.overlay_picker_hint_close),
                                    onClick = requestDismiss,
                                    side = OverlayHintSide.Trailing,
                                ),
                            )
                            // This A apply hint has no onClick.
                            add(
                                OverlayHint(
                                    controllerPromptFor(KeyEvent.KEYCODE_BUTTON_A),
                                    label = stringResource(R.string.overlay_picker_hint_apply),
                                    side = OverlayHintSide.Trailing,
                                ),
                            )
                        }
                    }
                // The footer lays out the hints with the theme hint spacing. It is given a width
                // threshold from ContainerWidthDefaults as its compact cutoff.
                OverlayHintFooter(
                    hints = footerHints,
                    hintSpacing = dimensionResource(R.dimen.theme_footer_hint_spacing),
                    compactThreshold = ContainerWidthDefaults.ThemeHintFooterSqueezed,
                )
            }
        }
    }
}
