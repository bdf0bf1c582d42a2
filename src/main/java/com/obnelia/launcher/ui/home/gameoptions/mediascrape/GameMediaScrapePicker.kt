/*
 * Builds the Compose dialog for picking a scraped image or video for a game, split into category
 * pages that each hold one row of candidate tiles per provider. GameMediaScrapePicker works out
 * the pages from the edited media type and filters state.rows down to the selected page. It then
 * hands the header, hints, status row, empty view and lazy row list to MediaScrapeWindowScaffold.
 * The left and right tab-navigation keys cycle pages through adjacentGameMediaCategory, and each
 * page change runs an effect that moves focus to the first tile or back to the active tab. Two
 * FocusRequesters created in the picker are shared by the effect, the selected header tab and tile
 * 0 of the first real row, which links focus across these composables.
 */
package com.obnelia.launcher.ui.home.gameoptions.mediascrape

import android.graphics.Bitmap
import androidx.compose.foundation.background
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.InputMode
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInputModeManager
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntSize
import coil.request.ImageRequest
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.input.LocalTabNavigationButtons
import com.obnelia.launcher.ui.components.cancelControllerPrompt
import com.obnelia.launcher.ui.components.controllerPromptFor
import com.obnelia.launcher.ui.components.floatResource
import com.obnelia.launcher.ui.designsystem.adaptive.ContainerWidthDefaults
import com.obnelia.launcher.ui.home.gameoptions.GameOptionsTabButton
import com.obnelia.launcher.ui.home.gameoptions.GameOptionsTabRowHint
import com.obnelia.launcher.ui.home.gameoptions.InlineSearchField
import com.obnelia.launcher.ui.home.gameoptions.MediaPickerType
import com.obnelia.launcher.ui.home.gameoptions.TabRowHintSide
import com.obnelia.launcher.ui.home.gameoptions.mediaAspectRatio
import com.obnelia.launcher.ui.home.gameoptions.rememberGameOptionsWindowMetrics
import com.obnelia.launcher.ui.home.gameoptions.safeRequestFocus
import com.obnelia.launcher.ui.home.mediascrape.MeasuredSizeDecoder
import com.obnelia.launcher.ui.home.mediascrape.MediaScrapeSection
import com.obnelia.launcher.ui.home.mediascrape.MediaScrapeTile
import com.obnelia.launcher.ui.home.mediascrape.MediaScrapeTileShape
import com.obnelia.launcher.ui.home.mediascrape.MediaScrapeTileStyle
import com.obnelia.launcher.ui.home.mediascrape.MediaScrapeWindowScaffold
import com.obnelia.launcher.ui.image.videoStillFrame
import com.obnelia.launcher.ui.overlay.OverlayHint
import com.obnelia.launcher.ui.overlay.OverlayHintSide

/**
 * Number of tries the page-switch effect makes to focus the first tile, one frame apart, before it
 * falls back to the selected tab; tiles that appear a frame or more after the switch can still
 * take focus.
 */
private const val FIRST_TILE_FOCUS_ATTEMPTS = 4
/**
 * Number of grey placeholder tiles drawn for a provider row that is still pending.
 */
private const val PENDING_ROW_PLACEHOLDERS = 3
/**
 * Passed to every tile as memoryCacheKeyPrefix, so all tiles in this picker share one key prefix.
 */
private const val GAME_MEDIA_TILE_CACHE_PREFIX = "game-media-tile"

/**
 * Pages are the inline categories followed by the trailing ones, with duplicates removed and the
 * first occurrence kept. For example, inline [PRIMARY, BOX_3D] and trailing [BOX_3D, MIX] give
 * [PRIMARY, BOX_3D, MIX]. This order sets the default page, the tab order and the wrap-around
 * order. The picker calls pages.first(), so an empty layout would throw NoSuchElementException
 * there.
 */
internal fun gameMediaCategoryPages(windowType: MediaPickerType): List<GameMediaRowCategory> {
    val layout = GameMediaScrapeController.rowLayoutFor(windowType)
    return (layout.inline + layout.trailing).distinct()
}

/**
 * Keeps the rows' original order. A category with no rows yields an empty list, which the picker
 * uses to show the empty view and to send focus to the tabs.
 */
internal fun gameMediaRowsForPage(
    rows: List<GameMediaRow>,
    category: GameMediaRowCategory,
): List<GameMediaRow> = rows.filter { it.category == category }

/** Index of the first row that is not a pending placeholder, or -1 when there is none. */
internal fun firstRealRowIndex(rows: List<GameMediaRow>): Int = rows.indexOfFirst { !it.isPending }

/** The page before or after [current], wrapping around; [current] itself when there is only one page. */
internal fun adjacentGameMediaCategory(
    pages: List<GameMediaRowCategory>,
    current: GameMediaRowCategory,
    forward: Boolean,
): GameMediaRowCategory {
    // With zero or one page there is nowhere to move, so the tab keys leave the selection
    // unchanged.
    if (pages.size < 2) {
        return current
    }
    val index = pages.indexOf(current)
    // A current category that is not in the list resets to the first page instead of failing the
    // lookup.
    if (index < 0) {
        return pages.first()
    }
    // Adding pages.size before the modulo keeps the index non-negative when stepping back from 0.
    // With 3 pages, index 0 backward gives (0 - 1 + 3) % 3 = 2, and index 2 forward gives (2 + 1 +
    // 3) % 3 = 0.
    return pages[(index + (if (forward) 1 else -1) + pages.size) % pages.size]
}

/**
 * String resource used for both the tab label and the row header. Only PRIMARY depends on the
 * picker's media type; every other category has a fixed label. Both when expressions are
 * exhaustive, so a new enum constant will not compile until it gets a label.
 */
internal fun gameMediaRowCategoryLabelRes(
    windowType: MediaPickerType,
    category: GameMediaRowCategory,
): Int = when (category) {
    GameMediaRowCategory.PRIMARY -> when (windowType) {
        MediaPickerType.COVER -> R.string.game_media_scrape_section_covers
        MediaPickerType.SCREENSHOT -> R.string.game_media_scrape_section_screenshots
        MediaPickerType.FANART -> R.string.game_media_scrape_section_fanart
        MediaPickerType.LOGO -> R.string.game_media_scrape_section_logos
        MediaPickerType.VIDEO -> R.string.game_media_scrape_section_videos
    }
    GameMediaRowCategory.BOX_3D -> R.string.game_media_scrape_row_box3d
    GameMediaRowCategory.PHYSICAL_MEDIA -> R.string.game_media_scrape_row_physical
    GameMediaRowCategory.MIX -> R.string.game_media_scrape_row_mixes
    GameMediaRowCategory.HERO -> R.string.game_media_scrape_row_heroes
    GameMediaRowCategory.BANNER -> R.string.game_media_scrape_row_banners
}

/**
 * Only the PRIMARY row of the LOGO picker counts as non-opaque. GameMediaScrapeTile decodes every
 * other row as RGB_565, which has no alpha, and this row as ARGB_8888.
 */
private fun gameMediaRowOpaque(
    windowType: MediaPickerType,
    category: GameMediaRowCategory,
): Boolean = windowType != MediaPickerType.LOGO || category != GameMediaRowCategory.PRIMARY

/**
 * Keeps the selected page and the two focus requesters. switchCategory is the only place in this
 * file that changes the page; both tab clicks and tab keys go through it.
 */
@Composable
internal fun GameMediaScrapePicker(
    state: GameMediaScrapePickerState,
    callbacks: GameMediaScrapeCallbacks,
) {
    val sizing = rememberGameOptionsWindowMetrics()
    // Attached to tile 0 of the first non-pending row on the current page.
    val firstTileFocusRequester = remember { FocusRequester() }
    // Attached to whichever header tab is selected. With only one page there are no tabs, and this
    // requester is then left unused.
    val defaultFocusRequester = remember { FocusRequester() }
    val pages = gameMediaCategoryPages(state.editedType)
    // Keyed on romId and editedType, so opening another game or media type resets to the first
    // page. Within the same game and type, the choice survives recomposition.
    var selectedCategory by remember(state.romId, state.editedType) {
        mutableStateOf(pages.first())
    }
    // Recomputed only when the rows list or the selection changes, not on every recomposition.
    val visibleRows = remember(state.rows, selectedCategory) {
        gameMediaRowsForPage(state.rows, selectedCategory)
    }
    val sound = LocalSoundManager.current
    val inputModeManager = LocalInputModeManager.current
    val tabButtons = LocalTabNavigationButtons.current
    // The effect exists only when there are tabs. With one page, the scaffold gets
    // firstTileFocusRequester directly as its first focus argument. Because the effect is keyed on
    // selectedCategory, it also runs once on first composition.
    if (pages.size > 1) {
        LaunchedEffect(selectedCategory) {
            // Waits one frame so the newly selected page's rows are composed before any focus
            // request targets them.
            withFrameNanos { }
            // An empty page has no tile to focus, so focus goes to the active tab.
            if (visibleRows.isEmpty()) {
                safeRequestFocus(defaultFocusRequester)
                return@LaunchedEffect
            }
            // Attempt 0 tries at once and each later attempt waits a frame first. The loop stops
            // as soon as safeRequestFocus reports success.
            repeat(FIRST_TILE_FOCUS_ATTEMPTS) { attempt ->
                if (attempt > 0) withFrameNanos { }
                if (safeRequestFocus(firstTileFocusRequester)) {
                    return@LaunchedEffect
                }
            }
            // Reached only when every attempt failed, for example when the page holds only pending
            // rows and no tile carries the requester.
            safeRequestFocus(defaultFocusRequester)
        }
    }
    val dialogWidth = sizing.dialogWidth
    val dialogMaxHeight = sizing.dialogMaxHeight

    // Keyboard input mode is requested before the early return, so even choosing the
    // already-active tab changes the input mode, but it plays no sound.
    fun switchCategory(category: GameMediaRowCategory) {
        inputModeManager.requestInputMode(InputMode.Keyboard)
        if (selectedCategory == category) {
            return
        }
        // Setting selectedCategory recomputes visibleRows and restarts the focus effect keyed on
        // it.
        sound.playTabSwitchSound()
        selectedCategory = category
    }
    // Arguments are positional, so their order must match the scaffold's parameter list. The third
    // is the focus requester for the tabs when pages exist, else for the first tile. The fourth is
    // false while downloading or while the search editor is open. The fifth is true when there are
    // tabs or the page has a real row.
    MediaScrapeWindowScaffold(
        dialogWidth,
        dialogMaxHeight,
        if (pages.size > 1) defaultFocusRequester else firstTileFocusRequester,
        state.isOpen && !state.isDownloading && !state.isSearchEditorOpen,
        pages.size > 1 || firstRealRowIndex(visibleRows) >= 0,
        callbacks.onDismiss,
        dimensionResource(R.dimen.settings_popup_shell_content_padding),
        dimensionResource(R.dimen.spacing_medium),
        dimensionResource(R.dimen.overlay_footer_vertical_gap),
        dimensionResource(R.dimen.theme_footer_hint_spacing),
        ContainerWidthDefaults.ThemeHintFooterSqueezed,
        visibleRows.isEmpty(),
        { requestDismiss -> gameMediaScrapeHints(state, requestDismiss) },
        {
            // The selected tab receives defaultFocusRequester here; this is what lets the
            // page-switch effect's fallback land on the active tab.
            GameMediaScrapeHeader(
                state = state,
                callbacks = callbacks,
                pages = pages,
                selectedCategory = selectedCategory,
                onCategorySelected = { switchCategory(it) },
                selectedTabFocusRequester = defaultFocusRequester,
            )
        },
        { GameMediaScrapeEmpty() },
        { GameMediaScrapeStatusRow(state) },
        if (pages.size > 1) {
            { event ->
                var handled = false
                // Reacts only to key-down and only while the search editor is closed, so tab keys
                // never change pages during editing. Any other key returns false and is not
                // consumed.
                if (event.type == KeyEventType.KeyDown && !state.isSearchEditorOpen) {
                    val keyCode = event.nativeKeyEvent.keyCode
                    when (keyCode) {
                        // Key codes come from LocalTabNavigationButtons, not from fixed
                        // shoulder-button constants.
                        tabButtons.leftKeyCode -> {
                            switchCategory(adjacentGameMediaCategory(pages, selectedCategory, forward = false))
                            handled = true
                        }
                        tabButtons.rightKeyCode -> {
                            switchCategory(adjacentGameMediaCategory(pages, selectedCategory, forward = true))
                            handled = true
                        }
                    }
                }
                handled
            }
        } else {
            // A single page gets no key handler, so tab keys are not consumed at all.
            null
        },
    ) {
        // Receives only the current page's rows, not the full state.rows.
        gameMediaScrapeRows(
            state = state,
            visibleRows = visibleRows,
            firstTileFocusRequester = firstTileFocusRequester,
            onApply = callbacks.onApply,
            onCandidateMeasured = callbacks.onCandidateMeasured,
        )
    }
}

/**
 * The back hint is always present. The A-button hint is hidden while a download runs, and its
 * label switches to retry after a failed download. The A hint gets no onClick, so only the back
 * hint is clickable here.
 */
@Composable
private fun gameMediaScrapeHints(
    state: GameMediaScrapePickerState,
    onDismiss: () -> Unit,
): List<OverlayHint> = buildList {
    add(
        OverlayHint(
            prompt = cancelControllerPrompt(),
            label = stringResource(R.string.game_media_scrape_back),
            onClick = onDismiss,
            side = OverlayHintSide.Trailing,
        ),
    )
    if (!state.isDownloading) {
        add(
            OverlayHint(
                prompt = controllerPromptFor(android.view.KeyEvent.KEYCODE_BUTTON_A),
                label = stringResource(
                    if (state.downloadFailed) {
                        R.string.game_media_scrape_action_retry
                    } else {
                        R.string.game_media_scrape_action_apply
                    },
                ),
                side = OverlayHintSide.Trailing,
            ),
        )
    }
}

@Composable
internal fun GameMediaScrapeHeader(
    state: GameMediaScrapePickerState,
    callbacks: GameMediaScrapeCallbacks,
    pages: List<GameMediaRowCategory>,
    selectedCategory: GameMediaRowCategory,
    onCategorySelected: (GameMediaRowCategory) -> Unit,
    selectedTabFocusRequester: FocusRequester,
) {
    // Spinner shows while at least one provider is still loading.
    val isLoading = state.providerFetches.any { it.status == GameMediaProviderStatus.LOADING }
    // Provider-level failures are listed under the title row.
    val errorProviders = state.providerFetches.filter {
        it.status == GameMediaProviderStatus.ERROR
    }
    val spacing = dimensionResource(R.dimen.spacing_small)
    val spinnerSize = dimensionResource(R.dimen.game_options_progress_size_md)
    val strokeWidth = dimensionResource(R.dimen.game_options_border_width)
    // Local to the header and not shared with the picker's page-focus logic.
    val searchFocusRequester = remember { FocusRequester() }
    Column(verticalArrangement = Arrangement.spacedBy(spacing)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(spacing),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = stringResource(R.string.game_media_scrape_title),
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.titleMedium,
            )
            // Focus changes in the field open or close the search editor through the callbacks.
            // While the editor is open, the picker ignores tab keys and passes false in the
            // scaffold's fourth argument.
            InlineSearchField(
                query = state.searchQuery,
                onSubmitQuery = callbacks.onSubmitSearchQuery,
                focusRequester = searchFocusRequester,
                modifier = Modifier.weight(1f),
                onEditingChanged = { focused ->
                    if (focused) callbacks.onOpenSearchEditor() else callbacks.onDismissSearchEditor()
                },
            )
            if (isLoading) {
                CircularProgressIndicator(
                    modifier = Modifier.size(spinnerSize),
                    strokeWidth = strokeWidth,
                )
            }
        }
        // One line per failed provider, in providerFetches order.
        for (failure in errorProviders) {
            Text(
                text = stringResource(
                    R.string.game_media_scrape_provider_error,
                    failure.providerName,
                ),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
        }
        // With a single page the tab row is left out entirely, and no composable in this file
        // attaches selectedTabFocusRequester.
        if (pages.size > 1) {
            GameMediaCategoryTabs(
                windowType = state.editedType,
                pages = pages,
                selectedCategory = selectedCategory,
                onCategorySelected = onCategorySelected,
                selectedTabFocusRequester = selectedTabFocusRequester,
            )
        }
    }
}

/**
 * One tab per page, framed by the left and right button-label hints. Each tab stores its own
 * focused flag so GameOptionsTabButton can draw the focus state separately from the active state.
 */
@Composable
private fun GameMediaCategoryTabs(
    windowType: MediaPickerType,
    pages: List<GameMediaRowCategory>,
    selectedCategory: GameMediaRowCategory,
    onCategorySelected: (GameMediaRowCategory) -> Unit,
    selectedTabFocusRequester: FocusRequester,
) {
    val spacing = dimensionResource(R.dimen.spacing_small)
    val tabButtons = LocalTabNavigationButtons.current
    // One requester per tab, rebuilt when pages changes, so indexes always line up with pages.
    val tabFocusRequesters = remember(pages) {
        List(pages.size) { FocusRequester() }
    }
    // Focus flags indexed like pages; they are reset to false whenever the pages list changes.
    val tabFocusedStates = remember(pages) {
        pages.map { mutableStateOf(false) }
    }

    Row(
        modifier = Modifier.fillMaxWidth().focusGroup(),
        horizontalArrangement = Arrangement.spacedBy(spacing),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        GameOptionsTabRowHint(
            label = stringResource(tabButtons.leftLabelResId),
            side = TabRowHintSide.Left,
        )
        pages.forEachIndexed { pageIndex, category ->
            val isSelected = category == selectedCategory
            val tabFocused = tabFocusedStates[pageIndex].value
            GameOptionsTabButton(
                label = stringResource(gameMediaRowCategoryLabelRes(windowType, category)),
                isActive = isSelected,
                isFocused = tabFocused,
                onFocusChanged = { tabFocusedStates[pageIndex].value = it },
                focusRequester = tabFocusRequesters[pageIndex],
                onClick = { onCategorySelected(category) },
                modifier = Modifier
                    .then(
                        if (isSelected) {
                            // Only the active tab carries the shared requester. When the selection
                            // moves, the attachment moves with it, so the picker's fallback always
                            // targets the active tab.
                            Modifier.focusRequester(selectedTabFocusRequester)
                        } else {
                            Modifier
                        },
                    )
                    .focusProperties {
                        // Explicit neighbours for D-pad left and right. At either end,
                        // FocusRequester.Cancel blocks the move, so focus does not wrap or leave
                        // the row sideways; moving between pages happens through the tab buttons
                        // instead.
                        left = tabFocusRequesters.getOrNull(pageIndex - 1)
                            ?: FocusRequester.Cancel
                        right = tabFocusRequesters.getOrNull(pageIndex + 1)
                            ?: FocusRequester.Cancel
                    },
            )
        }
        GameOptionsTabRowHint(
            label = stringResource(tabButtons.rightLabelResId),
            side = TabRowHintSide.Right,
        )
    }
}

@Composable
private fun GameMediaScrapeStatusRow(state: GameMediaScrapePickerState) {
    // Downloading takes priority over a failed download. When neither is true, the row draws
    // nothing.
    when {
        state.isDownloading -> {
            val spacing = dimensionResource(R.dimen.spacing_small)
            val progressSize = dimensionResource(R.dimen.game_options_progress_size_md)
            val strokeWidth = dimensionResource(R.dimen.game_options_border_width)
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(spacing),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(progressSize),
                    strokeWidth = strokeWidth,
                )
                Text(
                    text = stringResource(R.string.game_media_scrape_downloading),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
        }
        state.downloadFailed -> Text(
            text = stringResource(R.string.game_media_scrape_download_failed),
            modifier = Modifier.fillMaxWidth(),
            color = MaterialTheme.colorScheme.error,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/**
 * One list item per provider row of the current page. Pending rows show
 * static placeholder tiles.
 */
private fun LazyListScope.gameMediaScrapeRows(
    state: GameMediaScrapePickerState,
    visibleRows: List<GameMediaRow>,
    firstTileFocusRequester: FocusRequester,
    onApply: (String, MediaPickerType) -> Unit,
    onCandidateMeasured: (String, Int, Int) -> Unit,
) {
    // The focus anchor lands on the first real (non-pending) row only.
    val firstRealIndex = firstRealRowIndex(visibleRows)
    // Each row is keyed by category and providerId. All visible rows share one category, so
    // providerId must be unique within a page; duplicate keys make the lazy list throw.
    itemsIndexed(
        items = visibleRows,
        key = { _, row -> "${row.category}:${row.providerId}" },
    ) { rowIndex, row ->
        GameMediaScrapeRow(
            state = state,
            row = row,
            hasTileFocusAnchor = rowIndex == firstRealIndex,
            firstTileFocusRequester = firstTileFocusRequester,
            onApply = onApply,
            onCandidateMeasured = onCandidateMeasured,
        )
    }
}

/**
 * Draws one provider row as a titled section. Pending rows draw placeholders sized like real
 * tiles, and other rows draw one tile per candidate.
 */
@Composable
private fun GameMediaScrapeRow(
    state: GameMediaScrapePickerState,
    row: GameMediaRow,
    hasTileFocusAnchor: Boolean,
    firstTileFocusRequester: FocusRequester,
    onApply: (String, MediaPickerType) -> Unit,
    onCandidateMeasured: (String, Int, Int) -> Unit,
) {
    val context = LocalContext.current
    val spacing = dimensionResource(R.dimen.spacing_small)
    val tileHeight = dimensionResource(R.dimen.game_media_scrape_tile_height)
    val tileStyle = gameMediaTileStyle()
    // Primary cover rows use the game's cover aspect; other rows use the first
    // candidate's real size, falling back to the media type's default aspect.
    val editedType = state.editedType
    val isPending = row.isPending
    val isVideo = editedType == MediaPickerType.VIDEO
    // For example, a first candidate of 1920x1080 gives a ratio of about 1.78, so each tile is
    // tileHeight * 1.78 wide. An empty row, or a first candidate with zero or negative size, falls
    // back to the media type's default ratio. One ratio covers the whole row, so every tile in the
    // row takes the first candidate's ratio.
    val rowAspectRatio = when {
        editedType == MediaPickerType.COVER &&
            row.category == GameMediaRowCategory.PRIMARY -> state.coverAspectRatio
        else -> row.items.firstOrNull()
            ?.takeIf { it.width > 0 && it.height > 0 }
            ?.let { candidate -> candidate.width.toFloat() / candidate.height }
            ?: mediaAspectRatio(context, editedType)
    }
    // The width comes from the fixed tile height, so every row shares one height and only the
    // width varies.
    val tileShape = MediaScrapeTileShape.Aspect(
        width = tileHeight * rowAspectRatio,
        ratio = rowAspectRatio,
    )
    val categoryLabel = stringResource(gameMediaRowCategoryLabelRes(editedType, row.category))
    val rowLabel = stringResource(
        R.string.game_media_scrape_row_header,
        categoryLabel,
        row.providerName,
    )
    // Decided once per row, so all tiles in a row share one bitmap format.
    val opaqueDecode = gameMediaRowOpaque(editedType, row.category)

    if (isPending) {
        // Placeholder keys include "pending" and the index, so they never clash with real tile
        // keys from the same provider.
        MediaScrapeSection(
            title = rowLabel,
            items = List(PENDING_ROW_PLACEHOLDERS) { it },
            key = { i, _ -> "${row.category}:${row.providerId}:pending:$i" },
            spacing = spacing,
            itemSpacing = spacing,
        ) { _, _ ->
            GameMediaPendingTile(
                shape = tileShape,
                style = tileStyle,
            )
        }
        // A pending row never renders candidates, even if row.items is not empty.
        return
    }

    MediaScrapeSection(
        title = rowLabel,
        items = row.items,
        key = { i, candidate -> "${row.category}:${row.providerId}:$i:${candidate.url}" },
        spacing = spacing,
        itemSpacing = spacing,
    ) { itemIndex, candidate ->
        GameMediaScrapeTile(
            candidate = candidate,
            isVideo = isVideo,
            isDownloaded = candidate.url in state.downloadedUrls,
            captionSize = gameMediaCaptionSize(candidate, state.measuredSizes[candidate.url]),
            categoryLabel = categoryLabel,
            shape = tileShape,
            style = tileStyle,
            opaqueDecode = opaqueDecode,
            // Tile 0 of the anchored row takes the initial-focus requester.
            focusRequester = firstTileFocusRequester.takeIf {
                hasTileFocusAnchor && itemIndex == 0
            },
            onClick = { onApply(candidate.url, editedType) },
            onCandidateMeasured = onCandidateMeasured,
        )
    }
}

@Composable
private fun GameMediaPendingTile(shape: MediaScrapeTileShape, style: MediaScrapeTileStyle) {
    val sizeModifier = when (shape) {
        is MediaScrapeTileShape.Square -> Modifier.size(shape.size)
        is MediaScrapeTileShape.Aspect ->
            Modifier.width(shape.width).aspectRatio(shape.ratio)
    }
    Box(
        modifier = sizeModifier
            .clip(RoundedCornerShape(style.corner))
            .background(MaterialTheme.colorScheme.surfaceVariant),
    )
}

@Composable
private fun GameMediaScrapeTile(
    candidate: GameMediaCandidate,
    isVideo: Boolean,
    isDownloaded: Boolean,
    captionSize: IntSize?,
    categoryLabel: String,
    shape: MediaScrapeTileShape,
    style: MediaScrapeTileStyle,
    opaqueDecode: Boolean,
    focusRequester: FocusRequester?,
    onClick: () -> Unit,
    onCandidateMeasured: (String, Int, Int) -> Unit,
) {
    // Non-video candidates without a dedicated thumbnail report their decoded size.
    val useMeasuredDecoder =
        !isVideo && (candidate.thumbnailUrl == null || candidate.thumbnailUrl == candidate.url)
    // `rememberUpdatedState` so the decoder always invokes the LATEST
    // callback even though the override below is memoised on `candidate.url`.
    val currentOnMeasured by rememberUpdatedState(onCandidateMeasured)
    // Keyed on the URL, so the factory instance stays the same across recompositions unless the
    // candidate changes. Reports go through currentOnMeasured, tagged with this candidate's URL.
    val decoderOverride = remember(candidate.url) {
        MeasuredSizeDecoder.Factory { w, h -> currentOnMeasured(candidate.url, w, h) }
    }
    // A null configurator leaves the image request unchanged. It is rebuilt only when one of the
    // three keys changes.
    val requestConfigurator = remember<((ImageRequest.Builder) -> Unit)?>(
        isVideo,
        useMeasuredDecoder,
        decoderOverride,
    ) {
        when {
            // Video takes priority, so a video candidate never uses the measured decoder;
            // useMeasuredDecoder is already false for videos.
            isVideo -> { builder -> builder.videoStillFrame() }
            useMeasuredDecoder -> { builder -> builder.decoderFactory(decoderOverride) }
            else -> null
        }
    }
    // Video tiles load the clip URL itself; the request configurator turns it
    // into a still frame.
    val thumbnailUrl = when {
        // An image without a thumbnail falls back to its full URL, which is also the case where
        // the measured decoder is used.
        !isVideo -> candidate.thumbnailUrl ?: candidate.url
        else -> candidate.url
    }
    val label = stringResource(
        R.string.game_media_scrape_tile_cd,
        categoryLabel,
        candidate.providerName,
    )
    // A resolution caption appears only for images with a known size; videos never get one.
    val caption = if (isVideo || captionSize == null) {
        null
    } else {
        stringResource(R.string.game_media_scrape_resolution, captionSize.width, captionSize.height)
    }
    // Opaque rows decode without an alpha channel to halve bitmap memory.
    val tileBitmapConfig = if (opaqueDecode) Bitmap.Config.RGB_565 else Bitmap.Config.ARGB_8888

    // The overlay lambda places content inside the tile's box, with the glyph centred and the
    // badge in the top-end corner.
    MediaScrapeTile(
        model = thumbnailUrl,
        contentDescription = label,
        attribution = caption,
        onClick = onClick,
        shape = shape,
        style = style,
        bitmapConfig = tileBitmapConfig,
        memoryCacheKeyPrefix = GAME_MEDIA_TILE_CACHE_PREFIX,
        focusRequester = focusRequester,
        configureRequest = requestConfigurator,
        overlay = {
            if (isVideo) {
                // Shown on every video tile, whether or not it has been downloaded.
                GameMediaVideoGlyph(Modifier.align(Alignment.Center))
            }
            if (isDownloaded) {
                // Shown when the candidate's URL is in state.downloadedUrls.
                GameMediaDownloadedBadge(Modifier.align(Alignment.TopEnd))
            }
        },
    )
}

@Composable
private fun GameMediaVideoGlyph(modifier: Modifier = Modifier) {
    // A translucent surface-coloured square behind the play icon; its alpha is read from a dimen
    // resource through floatResource.
    Box(
        modifier = modifier
            .size(dimensionResource(R.dimen.game_options_video_play_icon_size))
            .background(
                color = MaterialTheme.colorScheme.surface.copy(
                    alpha = floatResource(R.dimen.game_media_scrape_video_glyph_alpha),
                ),
                shape = MaterialTheme.shapes.small,
            ),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = Icons.Filled.PlayArrow,
            contentDescription = stringResource(R.string.game_media_scrape_video_cd),
            modifier = Modifier.size(dimensionResource(R.dimen.game_options_icon_size_xs)),
            tint = MaterialTheme.colorScheme.onSurface,
        )
    }
}

@Composable
private fun GameMediaDownloadedBadge(modifier: Modifier = Modifier) {
    // The padding is applied before the size, so it insets the badge from the tile corner rather
    // than shrinking its background.
    Box(
        modifier = modifier
            .padding(dimensionResource(R.dimen.game_options_badge_padding))
            .size(dimensionResource(R.dimen.game_options_badge_size))
            .background(
                color = MaterialTheme.colorScheme.primary,
                shape = MaterialTheme.shapes.small,
            ),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = Icons.Filled.Check,
            contentDescription = stringResource(R.string.game_media_scrape_downloaded_cd),
            modifier = Modifier.size(dimensionResource(R.dimen.game_options_icon_size_xs)),
            tint = MaterialTheme.colorScheme.onPrimary,
        )
    }
}

/**
 * Built from dimensions that the platform editor's media picker also reads, so changing those
 * resources changes these tiles too.
 */
@Composable
private fun gameMediaTileStyle() = MediaScrapeTileStyle(
    corner = dimensionResource(R.dimen.platform_editor_media_surface_corner),
    focusRingWidth = dimensionResource(R.dimen.platform_media_picker_tile_focus_ring_width),
    attributionMargin = dimensionResource(R.dimen.platform_options_source_chip_margin),
    attributionPaddingHorizontal = dimensionResource(R.dimen.platform_options_source_chip_padding_h),
    attributionPaddingVertical = dimensionResource(R.dimen.platform_options_source_chip_padding_v),
    attributionCorner = dimensionResource(R.dimen.platform_options_source_chip_corner),
    attributionBackgroundAlpha = floatResource(R.dimen.platform_options_source_chip_alpha),
)

/**
 * Shown when the current page has no rows: a centered headline plus hint.
 */
@Composable
internal fun GameMediaScrapeEmpty(modifier: Modifier = Modifier) {
    // Spacing is combined with vertical centring, so the headline and hint sit as a group in the
    // middle of the available height.
    val rowSpacing = dimensionResource(R.dimen.spacing_small)
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(rowSpacing, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = stringResource(R.string.game_media_scrape_empty_title),
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.titleSmall,
        )
        Text(
            text = stringResource(R.string.game_media_scrape_empty_hint),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
