/*
 * Builds the cover tab of the game options screen: one vertically scrolling column whose main row
 * puts a two-column cover grid beside an overlay slot column. Everything the tab needs arrives
 * through the constructor, and the body is an operator invoke on BoxWithConstraintsScope so it can
 * read the measured maxHeight. Each GameMedia is reduced to a MediaItem for the grid. Clicks and
 * selection toggles come back as ids and are resolved against allCovers before a callback fires.
 * Editing and download flags are read from the shared GameOptionsUiState.
 */
package com.obnelia.launcher.ui.home.gameoptions

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp

import com.obnelia.launcher.R
import com.obnelia.launcher.data.entities.GameMedia
import com.obnelia.launcher.ui.home.GamepadDropdownHostState
import com.obnelia.launcher.ui.modifiers.gamepadScroll

// Cover tab body, composed inside a BoxWithConstraints so the overlay column can be sized to the visible height.
internal class CoverTabContent3(
    private val tabTopPadding: Dp,
    private val tabBottomPadding: Dp,
    private val overlayColumnMinHeight: Dp,
    private val scrollState: ScrollState,
    private val allCovers: List<GameMedia>,
    private val state: GameOptionsUiState,
    private val overlayOverrideCallbacks: GameOptionsOverlayOverrideCallbacks,
    private val overlayEditFocusRequester: FocusRequester,
    private val platformAspectRatio: Float,
    private val onSetActiveCover: (GameMedia) -> Unit,
    private val onToggleEditMediaSelection: (String) -> Unit,
    private val onScrapeMediaType: (MediaPickerType) -> Unit,
    private val onSelectMediaFromGallery: (MediaPickerType) -> Unit,
    private val dropdownHostState: GamepadDropdownHostState,
    private val onDropdownVisibilityChanged: (Boolean) -> Unit,
    private val focusRequesters: Map<String, FocusRequester>,
    private val onItemFocused: (String) -> Unit,
    private val addButtonFocusRequester: FocusRequester,
) {
    /**
     * Callable only with a BoxWithConstraintsScope receiver, such as inside BoxWithConstraints.
     * For example, with maxHeight 400dp, 16dp top and bottom paddings and a 200dp minimum, the
     * column cap is 368dp. With maxHeight 200dp the result would be 168dp, so it is raised to
     * 200dp.
     */
    @Composable
    operator fun BoxWithConstraintsScope.invoke() {
        // Visible height minus the tab paddings, but never below the overlay column's minimum.
        val maxColumnHeight = (maxHeight - tabTopPadding - tabBottomPadding).coerceAtLeast(
            overlayColumnMinHeight,
        )
        // gamepadScroll drives the same scrollState as verticalScroll, so gamepad and touch
        // scrolling share one position. Because padding comes after verticalScroll, the paddings
        // sit inside the scrolled content and scroll with it.
        Column(
            modifier =
                Modifier
                    .fillMaxSize()
                    .verticalScroll(scrollState)
                    .gamepadScroll(scrollState)
                    .padding(top = tabTopPadding, bottom = tabBottomPadding),
            verticalArrangement =
                Arrangement.spacedBy(
                    dimensionResource(
                        R.dimen.game_options_section_padding,
                    ),
                ),
            horizontalAlignment = Alignment.Start,
        ) {
            // Keyed on allCovers, so the mapped list is rebuilt only when a list unequal to the
            // previous one is passed in.
            val gridItems =
                remember(allCovers) {
                    // Only id, uri and active flag reach the grid. Source and other fields stay on
                    // the GameMedia and are looked up by id in the callbacks below.
                    allCovers.map { MediaItem(it.id, it.uri, it.isActive) }
                }
            // IntrinsicSize.Min gives the row the height of its content's minimum intrinsic
            // height. This is what lets the overlay column's fillMaxHeight match the cover section
            // instead of stretching without bound inside the scroll.
            Row(
                modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Min),
                horizontalArrangement =
                    Arrangement.spacedBy(
                        dimensionResource(R.dimen.game_options_section_padding),
                    ),
                verticalAlignment = Alignment.Top,
            ) {
                // With weights 2f and 1f, the cover section takes two thirds of the row width left
                // after spacing, and the overlay column takes one third.
                Column(
                    modifier = Modifier.weight(2f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // canScrape is simply the negation of isDownloadingCover, so scraping is
                    // disabled for as long as a cover download is running.
                    CoverSectionWithScrape(
                        title = stringResource(R.string.game_media_scrape_section_covers),
                        covers = gridItems,
                        aspectRatio = platformAspectRatio,
                        isSelecting = state.isEditingMedia,
                        selectedIds = state.selectedMediaIds,
                        onCoverClick = { mediaId ->
                            val gm = allCovers.find { it.id == mediaId }
                            if (gm != null && !gm.isActive) {
                                // Nothing happens for an id not found in allCovers or for a cover
                                // that is already active, so the setter is never called
                                // redundantly.
                                onSetActiveCover(gm)
                            }
                        },
                        onToggleSelection = { mediaId ->
                            val gm = allCovers.find { it.id == mediaId }
                            if (gm != null &&
                                (
                                    gm.source ==
                                        com.obnelia.launcher
                                            .data
                                            .entities
                                            .MediaSource.SCRAPED ||
                                        gm.source ==
                                        com.obnelia.launcher
                                            .data
                                            .entities
                                            .MediaSource.USER_FILE
                                )
                            ) {
                                // Only covers whose source is SCRAPED or USER_FILE can enter the
                                // edit selection. Toggles on any other source, or on an unknown
                                // id, are dropped.
                                onToggleEditMediaSelection(mediaId)
                            }
                        },
                        onScrape = { onScrapeMediaType(MediaPickerType.COVER) },
                        onSelectFromGallery = { onSelectMediaFromGallery(MediaPickerType.COVER) },
                        isScraping = state.isDownloadingCover,
                        canScrape = !state.isDownloadingCover,
                        state = dropdownHostState,
                        onFocusChange = onDropdownVisibilityChanged,
                        allCoversData = allCovers,
                        focusRequesters = focusRequesters,
                        onItemFocused = onItemFocused,
                        requester = addButtonFocusRequester,
                        columns = 2,
                    )
                }
                // heightIn(max) is applied before fillMaxHeight, so the column fills the row's
                // height but never exceeds maxColumnHeight computed above.
                OverlaySlotColumn(
                    slot = state.overlaySlot,
                    onEdit = overlayOverrideCallbacks.onOpenPicker,
                    modifier =
                        Modifier
                            .weight(1f)
                            .heightIn(max = maxColumnHeight)
                            .fillMaxHeight(),
                    editButtonFocusRequester = overlayEditFocusRequester,
                )
            }
        }
    }
}
