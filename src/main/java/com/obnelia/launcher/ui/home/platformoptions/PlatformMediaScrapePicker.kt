/*
 * Shows an overlay picker for scraped platform media, with one page per media category and tabs
 * when more than one category exists. The main composable builds the category list from
 * state.sections, resolves the selected category, finds that category's section and hands it to a
 * window scaffold along with header, footer hints, a status row and the tile list. The configured
 * left and right key codes cycle categories through switchCategory, which writes the shared
 * selection state. A LaunchedEffect then moves focus to the first tile of the new page, or back to
 * the selected tab. Plain helpers at the end map results to tile models, bitmap configs, labels
 * and wrapping neighbours.
 */
package com.obnelia.launcher.ui.home.platformoptions

import android.graphics.Bitmap
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.InputMode
import androidx.compose.ui.input.InputModeManager
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalInputModeManager
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.scraping.provider.PlatformMediaCategory
import com.obnelia.launcher.data.scraping.provider.PlatformMediaResult
import com.obnelia.launcher.input.LocalTabNavigationButtons
import com.obnelia.launcher.ui.components.cancelControllerPrompt
import com.obnelia.launcher.ui.components.controllerPromptFor
import com.obnelia.launcher.ui.components.floatResource
import com.obnelia.launcher.ui.designsystem.adaptive.ContainerWidthDefaults
import com.obnelia.launcher.ui.home.gameoptions.GameOptionsTabButton
import com.obnelia.launcher.ui.home.gameoptions.GameOptionsTabRowHint
import com.obnelia.launcher.ui.home.gameoptions.TabRowHintSide
import com.obnelia.launcher.ui.home.gameoptions.safeRequestFocus
import com.obnelia.launcher.ui.home.mediascrape.MediaScrapeSection
import com.obnelia.launcher.ui.home.mediascrape.MediaScrapeTile
import com.obnelia.launcher.ui.home.mediascrape.MediaScrapeTileShape
import com.obnelia.launcher.ui.home.mediascrape.MediaScrapeTileStyle
import com.obnelia.launcher.ui.home.mediascrape.MediaScrapeWindowScaffold
import com.obnelia.launcher.ui.overlay.OverlayHint
import com.obnelia.launcher.ui.overlay.OverlayHintSide
import com.obnelia.launcher.ui.overlay.OverlaySizePolicy
import com.obnelia.launcher.ui.overlay.OverlayWindowPreset
import com.obnelia.launcher.ui.overlay.rememberOverlayWindowSize

/**
 * The picker requests focus on the first tile at most this many times, one frame apart, before it
 * falls back to the selected category tab.
 */
private const val FIRST_TILE_FOCUS_ATTEMPTS = 4

/**
 * Category-tabbed media picker over the scraped provider results.
 * Tiles render the thumbnail URL when present, else the full URL;
 * picking a tile passes its URL to [onApply].
 */
@Composable
fun PlatformMediaScrapePicker(
    state: PlatformMediaPickerState,
    onApply: (url: String) -> Unit,
    onDismiss: () -> Unit
) {
    // Both the width and the height come from the Standard overlay preset, so the window keeps its
    // size whichever category is shown.
    val openSize = rememberOverlayWindowSize(OverlaySizePolicy.spec(OverlayWindowPreset.Standard))
    val openWidth = openSize.width
    val openHeight = openSize.height
    // Both requesters are remembered, so the LaunchedEffect and the composables it targets share
    // the same instances across recompositions.
    val firstTileFocusRequester = remember { FocusRequester() }
    val categoryFocusRequester = remember { FocusRequester() }
    // The tab order follows the order of state.sections, because the list is just each section's
    // category in turn.
    val availableCategories = platformMediaCategoryPages(state.sections)
    // The selection resets whenever the platform or the edited slot changes;
    // a selection missing from the pages falls back to the first category.
    val selectedCategory = remember(state.platformInternalName, state.editedSlot) {
        // Null means no explicit choice yet, which resolves to the first available category.
        mutableStateOf<PlatformMediaCategory?>(null)
    }
    // With pages [LOGO, ICON] and a null selection this gives LOGO. A stale selection such as
    // BANNER that is no longer in the pages also gives LOGO. Empty pages give null.
    val activeCategory = resolvePlatformMediaSelectedCategory(
        pages = availableCategories,
        selected = selectedCategory.value
    )
    // This is null when there are no sections, which drives the empty state and the focus fallback
    // below.
    val activeSection = platformMediaSectionForPage(state.sections, activeCategory)
    val soundManager: SoundManager = LocalSoundManager.current
    val inputModeManager = LocalInputModeManager.current
    val leftRightButtons = LocalTabNavigationButtons.current
    // The effect exists only when tabs are shown. It is keyed on activeCategory, so it runs again
    // after every category switch.
    if (availableCategories.size > 1) {
        LaunchedEffect(activeCategory) {
            // Waits one frame so that the new page's tiles are composed and attached before any
            // focus request is made.
            withFrameNanos { }
            // With no section for the category there is no tile to focus, so focus goes to the
            // selected tab instead.
            if (activeSection == null) {
                safeRequestFocus(categoryFocusRequester)
                return@LaunchedEffect
            }
            // Attempt 0 runs right after the frame wait above. Attempts 1 to 3 each wait one more
            // frame, which gives the lazy list up to four frames to attach the first tile.
            repeat(FIRST_TILE_FOCUS_ATTEMPTS) { attempt ->
                if (attempt > 0) {
                    withFrameNanos { }
                }
                // safeRequestFocus reports whether the request took effect. Stopping on the first
                // success avoids stealing focus back from the tile.
                if (safeRequestFocus(firstTileFocusRequester)) {
                    return@LaunchedEffect
                }
            }
            // If every attempt fails, focus is parked on the selected tab rather than left on the
            // page that was replaced.
            safeRequestFocus(categoryFocusRequester)
        }
    }
    // When there is at most one category no tabs are drawn, so the scaffold's default focus must
    // be the first tile.
    val initialFocusRequester =
        if (availableCategories.size > 1) categoryFocusRequester else firstTileFocusRequester

    MediaScrapeWindowScaffold(
        width = openWidth,
        height = openHeight,
        defaultFocusRequester = initialFocusRequester,
        guardianActive = state.isOpen && !state.isDownloading,
        hasDefaultFocusTarget = availableCategories.size > 1 || activeSection != null,
        onDismiss = onDismiss,
        headerPadding = dimensionResource(R.dimen.settings_popup_shell_content_padding),
        footerPadding = dimensionResource(R.dimen.platform_options_popup_title_bottom_spacing),
        sidePadding = dimensionResource(R.dimen.overlay_footer_vertical_gap),
        topPadding = dimensionResource(R.dimen.theme_footer_hint_spacing),
        bottomPadding = ContainerWidthDefaults.ThemeHintFooterSqueezed,
        showEmptyState = activeSection == null,
        footerHints = { requestDismiss ->
            platformMediaPickerHints(
                state = state,
                onDismiss = requestDismiss
            )
        },
        header = {
            PlatformMediaScrapePickerHeaderContent(
                state = state,
                categoryPages = availableCategories,
                effectiveCategory = activeCategory,
                inputModeManager = inputModeManager,
                soundManager = soundManager,
                selectedCategoryState = selectedCategory,
                selectedTabFocusRequester = categoryFocusRequester,
            )
        },
        emptyState = {
            PlatformMediaPickerEmpty()
        },
        footer = {
            PlatformMediaPickerStatusRow(
                state = state
            )
        },
        onKeyEvent =
            if (availableCategories.size > 1) {
                { keyEvent ->
                    var handled = false
                    // Only KeyDown is acted on, so one press switches once. The null check lets
                    // activeCategory pass as non-null to adjacentPlatformMediaCategory.
                    if (keyEvent.type == KeyEventType.KeyDown && activeCategory != null) {
                        // The native key code is compared with the left and right codes supplied
                        // by LocalTabNavigationButtons, not with fixed keys.
                        val keyCode = keyEvent.nativeKeyEvent.keyCode
                        when (keyCode) {
                            leftRightButtons.leftKeyCode -> {
                                switchCategory(
                                    inputModeManager = inputModeManager,
                                    currentCategory = activeCategory,
                                    soundManager = soundManager,
                                    selectedCategoryState = selectedCategory,
                                    newCategory =
                                        adjacentPlatformMediaCategory(availableCategories, activeCategory, forward = false)
                                )
                                // The key is reported as consumed even when switchCategory ends up
                                // keeping the same category.
                                handled = true
                            }
                            leftRightButtons.rightKeyCode -> {
                                switchCategory(
                                    inputModeManager = inputModeManager,
                                    currentCategory = activeCategory,
                                    soundManager = soundManager,
                                    selectedCategoryState = selectedCategory,
                                    newCategory =
                                        adjacentPlatformMediaCategory(availableCategories, activeCategory, forward = true)
                                )
                                handled = true
                            }
                        }
                    }
                    // Any other key, or a key-up, returns false and is left to the scaffold's own
                    // handling.
                    handled
                }
            } else {
                // With zero or one category there is nothing to cycle, so no key handler is
                // installed.
                null
            },
    ) {
        // No list item is added without a section. The scaffold shows the empty state in that
        // case, because showEmptyState is true.
        if (activeSection != null) {
            platformMediaPickerPage(
                pagerScope = this,
                section = activeSection,
                firstTileFocusRequester = firstTileFocusRequester,
                onApply = onApply
            )
        }
    }
}

/**
 * The input mode is set to Keyboard on every call, even when nothing changes. The sound is played
 * and the state is written only when the category actually changes. Writing selectedCategoryState
 * recomposes the picker, and the new activeCategory restarts the focus LaunchedEffect.
 */
internal fun switchCategory(
    inputModeManager: InputModeManager,
    currentCategory: PlatformMediaCategory?,
    soundManager: SoundManager,
    selectedCategoryState: MutableState<PlatformMediaCategory?>,
    newCategory: PlatformMediaCategory?
) {
    inputModeManager.requestInputMode(InputMode.Keyboard)
    if (currentCategory == newCategory) {
        return
    }
    soundManager.playTabSwitchSound()
    selectedCategoryState.value = newCategory
}

/**
 * The back hint is always present. The action hint is left out while a download runs, and it reads
 * Retry after a failed download and Apply otherwise. The action hint carries only a label and the
 * A-button prompt.
 */
@Composable
private fun platformMediaPickerHints(
    state: PlatformMediaPickerState,
    onDismiss: () -> Unit
): List<OverlayHint> =
    buildList {
        add(
            OverlayHint(
                label = stringResource(R.string.platform_media_picker_back),
                onClick = onDismiss,
                side = OverlayHintSide.Trailing,
                prompt = cancelControllerPrompt()
            )
        )
        if (!state.isDownloading) {
            val actionLabelResId =
                if (state.downloadFailed) {
                    R.string.platform_media_picker_action_retry
                } else {
                    R.string.platform_media_picker_action_apply
                }
            add(
                OverlayHint(
                    label = stringResource(actionLabelResId),
                    side = OverlayHintSide.Trailing,
                    prompt = controllerPromptFor(android.view.KeyEvent.KEYCODE_BUTTON_A)
                )
            )
        }
    }

@Composable
private fun PlatformMediaPickerStatusRow(
    state: PlatformMediaPickerState
) {
    // Downloading is checked first, so it wins over downloadFailed. When neither flag is set,
    // nothing is drawn.
    when {
        state.isDownloading -> PlatformMediaPickerApplyingRow()
        state.downloadFailed ->
            Text(
                text = stringResource(R.string.platform_media_picker_download_failed),
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall
            )
    }
}

@Composable
private fun PlatformMediaPickerApplyingRow() {
    val spacingSmall = dimensionResource(R.dimen.spacing_small)
    val progressSize = dimensionResource(R.dimen.game_options_progress_size_md)
    val strokeWidth = dimensionResource(R.dimen.game_options_border_width)
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(spacingSmall),
        verticalAlignment = Alignment.CenterVertically
    ) {
        CircularProgressIndicator(
            modifier = Modifier.size(progressSize),
            strokeWidth = strokeWidth
        )
        Text(
            text = stringResource(R.string.platform_media_picker_downloading),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelMedium
        )
    }
}

@Composable
internal fun PlatformMediaPickerHeader(
    state: PlatformMediaPickerState,
    availableCategories: List<PlatformMediaCategory>,
    activeCategory: PlatformMediaCategory?,
    onSelectCategory: (PlatformMediaCategory) -> Unit,
    categoryFocusRequester: FocusRequester
) {
    val spacingSmall = dimensionResource(R.dimen.spacing_small)
    // One loading provider is enough to show the spinner. Each provider in ERROR gets its own
    // line, built from its providerName.
    val isLoading = state.providerFetches.any { it.status == PlatformMediaProviderStatus.LOADING }
    val failedProviders = state.providerFetches.filter { it.status == PlatformMediaProviderStatus.ERROR }
    val progressSize = dimensionResource(R.dimen.game_options_progress_size_md)
    val strokeWidth = dimensionResource(R.dimen.game_options_border_width)
    Column(
        verticalArrangement = Arrangement.spacedBy(spacingSmall),
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(spacingSmall),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) makes the title take the remaining width, which pushes the loading
            // indicator to the row's end.
            Text(
                text = stringResource(R.string.platform_media_picker_title),
                modifier = Modifier.weight(1f),
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.titleMedium
            )
            if (isLoading) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(spacingSmall),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    CircularProgressIndicator(modifier = Modifier.size(progressSize), strokeWidth = strokeWidth)
                    Text(
                        text = stringResource(R.string.platform_media_picker_loading),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelMedium
                    )
                }
            }
        }
        failedProviders.forEach { fetch ->
            Text(
                text = stringResource(R.string.platform_media_picker_provider_error, fetch.providerName),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall
            )
        }
        // The tabs appear only for two or more categories, which matches the picker's own key
        // handling and focus rules.
        if (availableCategories.size > 1) {
            PlatformMediaCategoryTabs(
                availableCategories = availableCategories,
                activeCategory = activeCategory,
                onSelectCategory = onSelectCategory,
                categoryFocusRequester = categoryFocusRequester
            )
        }
    }
}

@Composable
private fun PlatformMediaCategoryTabs(
    availableCategories: List<PlatformMediaCategory>,
    activeCategory: PlatformMediaCategory?,
    onSelectCategory: (PlatformMediaCategory) -> Unit,
    categoryFocusRequester: FocusRequester
) {
    val spacingSmall = dimensionResource(R.dimen.spacing_small)
    val leftRightButtons = LocalTabNavigationButtons.current
    // Both lists are rebuilt whenever availableCategories changes, so their sizes always match the
    // pills and can be indexed by the same position.
    val pillItemFocusRequesters =
        remember(availableCategories) {
            List(availableCategories.size) { FocusRequester() }
        }
    val pillItemFocusedStates =
        remember(availableCategories) {
            availableCategories.map { mutableStateOf(false) }
        }
    // Left/Right focus moves between neighbouring pills and stops at the row ends.
    Row(
        modifier = Modifier.fillMaxWidth().focusGroup(),
        horizontalArrangement = Arrangement.spacedBy(spacingSmall),
        verticalAlignment = Alignment.CenterVertically
    ) {
        GameOptionsTabRowHint(
            label = stringResource(leftRightButtons.leftLabelResId),
            side = TabRowHintSide.Left
        )
        availableCategories.forEachIndexed { index, category ->
            val isSelected = category == activeCategory
            // Each pill's focused flag is written back through onFocusChanged and then read to
            // style that pill.
            val isItemFocused = pillItemFocusedStates[index]
            GameOptionsTabButton(
                label = stringResource(platformMediaCategoryLabelRes(category)),
                isActive = isSelected,
                isFocused = isItemFocused.value,
                onFocusChanged = { isItemFocused.value = it },
                focusRequester = pillItemFocusRequesters[index],
                onClick = { onSelectCategory(category) },
                modifier =
                    Modifier
                        .then(if (isSelected) Modifier.focusRequester(categoryFocusRequester) else Modifier)
                        .focusProperties {
                            // getOrNull gives null past either end, and that null becomes
                            // FocusRequester.Cancel. With three pills, the pill at index 0 has no
                            // left target and the pill at index 2 has no right target.
                            left = pillItemFocusRequesters.getOrNull(index - 1) ?: FocusRequester.Cancel
                            right = pillItemFocusRequesters.getOrNull(index + 1) ?: FocusRequester.Cancel
                        }
            )
        }
        GameOptionsTabRowHint(
            label = stringResource(leftRightButtons.rightLabelResId),
            side = TabRowHintSide.Right
        )
    }
}

/**
 * The page becomes a single lazy item keyed by its category, so switching category swaps in a new
 * item rather than reusing the old one.
 */
private fun platformMediaPickerPage(
    pagerScope: LazyListScope,
    section: PlatformMediaSection,
    firstTileFocusRequester: FocusRequester,
    onApply: (String) -> Unit
) {
    pagerScope.item(key = section.category) {
        PlatformMediaPickerSection(
            section = section,
            firstTileFocusRequester = firstTileFocusRequester,
            onApply = onApply
        )
    }
}

@Composable
private fun PlatformMediaPickerSection(
    section: PlatformMediaSection,
    firstTileFocusRequester: FocusRequester,
    onApply: (String) -> Unit
) {
    val spacingSmall = dimensionResource(R.dimen.spacing_small)
    val sectionSpacing = dimensionResource(R.dimen.platform_options_popup_button_spacing)
    val tileStyle = platformMediaTileStyle()
    // Every tile is a square sized by the card max size, whatever the category's native aspect
    // ratio.
    val tileShape =
        MediaScrapeTileShape.Square(
            size = dimensionResource(R.dimen.platform_options_card_max_size)
        )
    MediaScrapeSection(
        title = stringResource(platformMediaCategoryLabelRes(section.category)),
        items = section.items,
        key = { index, item -> "${section.category}:$index:${item.url}" },
        spacing = spacingSmall,
        itemSpacing = sectionSpacing
    ) { index, item ->
        val thumbnailModel = platformMediaTileModel(item)
        val tileContentDescription =
            stringResource(
                R.string.platform_media_picker_tile_cd,
                stringResource(platformMediaCategoryLabelRes(item.category)),
                item.providerName
            )
        MediaScrapeTile(
            model = thumbnailModel,
            contentDescription = tileContentDescription,
            attribution = item.providerName,
            onClick = { onApply(item.url) },
            shape = tileShape,
            style = tileStyle,
            bitmapConfig =
                if (platformMediaTileOpaque(item.category)) {
                    // Opaque categories decode as RGB_565, which uses two bytes per pixel and
                    // drops alpha. Logos, icons and other media keep ARGB_8888 so that their
                    // transparency survives.
                    Bitmap.Config.RGB_565
                } else {
                    Bitmap.Config.ARGB_8888
                },
            memoryCacheKeyPrefix = PLATFORM_MEDIA_TILE_CACHE_PREFIX,
            focusRequester = if (index == 0) firstTileFocusRequester else null
        )
    }
}

@Composable
private fun platformMediaTileStyle(): MediaScrapeTileStyle =
    MediaScrapeTileStyle(
        corner = dimensionResource(R.dimen.platform_editor_media_surface_corner),
        focusRingWidth = dimensionResource(R.dimen.platform_media_picker_tile_focus_ring_width),
        attributionMargin = dimensionResource(R.dimen.platform_options_source_chip_margin),
        attributionPaddingHorizontal = dimensionResource(R.dimen.platform_options_source_chip_padding_h),
        attributionPaddingVertical = dimensionResource(R.dimen.platform_options_source_chip_padding_v),
        attributionCorner = dimensionResource(R.dimen.platform_options_source_chip_corner),
        attributionBackgroundAlpha = floatResource(R.dimen.platform_options_source_chip_alpha)
    )

@Composable
internal fun PlatformMediaPickerEmpty(modifier: Modifier = Modifier) {
    val spacingSmall = dimensionResource(R.dimen.spacing_small)
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(spacingSmall, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = stringResource(R.string.platform_media_picker_empty_title),
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.titleSmall
        )
        Text(
            text = stringResource(R.string.platform_media_picker_empty_hint),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
    }
}

/**
 * For example, a result with thumbnailUrl null and url "u" yields "u". A non-null thumbnailUrl
 * always takes precedence.
 */
internal fun platformMediaTileModel(item: PlatformMediaResult): String =
    item.thumbnailUrl ?: item.url

/**
 * The when is exhaustive over the enum, so adding a category does not compile until it is sorted
 * into opaque or not.
 */
internal fun platformMediaTileOpaque(category: PlatformMediaCategory): Boolean =
    when (category) {
        PlatformMediaCategory.BACKGROUND,
        PlatformMediaCategory.FANART,
        PlatformMediaCategory.CONSOLE_ART,
        PlatformMediaCategory.BANNER,
        PlatformMediaCategory.BOXART -> true
        PlatformMediaCategory.LOGO,
        PlatformMediaCategory.ICON,
        PlatformMediaCategory.OTHER -> false
    }

internal fun platformMediaCategoryPages(
    sections: List<PlatformMediaSection>
): List<PlatformMediaCategory> = sections.map { it.category }

/**
 * Returns the first section whose category equals the page. A null page, or one with no matching
 * section, yields null.
 */
internal fun platformMediaSectionForPage(
    sections: List<PlatformMediaSection>,
    page: PlatformMediaCategory?
): PlatformMediaSection? = sections.firstOrNull { it.category == page }

internal fun resolvePlatformMediaSelectedCategory(
    pages: List<PlatformMediaCategory>,
    selected: PlatformMediaCategory?
): PlatformMediaCategory? {
    // A selection is kept only while it is still among the pages. Otherwise the first page is
    // used, or null when the pages are empty.
    if (selected != null && pages.contains(selected)) return selected
    return pages.firstOrNull()
}

/**
 * Steps one page forward or back and wraps at both ends. With pages [LOGO, ICON, BANNER], stepping
 * back from LOGO gives index (0 − 1 + 3) % 3 = 2, which is BANNER. Stepping forward from BANNER
 * gives (2 + 1 + 3) % 3 = 0, which is LOGO. Adding the size keeps the dividend non-negative.
 */
internal fun adjacentPlatformMediaCategory(
    pages: List<PlatformMediaCategory>,
    current: PlatformMediaCategory,
    forward: Boolean
): PlatformMediaCategory {
    // With fewer than two pages there is nowhere to move, so switchCategory sees the same category
    // and does nothing.
    if (pages.size < 2) return current
    val index = pages.indexOf(current)
    // A current category missing from the pages resets to the first page rather than failing on
    // index −1.
    if (index < 0) return pages.first()
    val step = if (forward) 1 else -1
    return pages[(index + step + pages.size) % pages.size]
}

/**
 * This mapping feeds the tab labels, the section titles and the tile content descriptions, so
 * every category needs an entry here.
 */
internal fun platformMediaCategoryLabelRes(category: PlatformMediaCategory): Int =
    when (category) {
        PlatformMediaCategory.LOGO -> R.string.platform_media_category_logos
        PlatformMediaCategory.ICON -> R.string.platform_media_category_icons
        PlatformMediaCategory.BACKGROUND -> R.string.platform_media_category_backgrounds
        PlatformMediaCategory.FANART -> R.string.platform_media_category_fanart
        PlatformMediaCategory.CONSOLE_ART -> R.string.platform_media_category_console_art
        PlatformMediaCategory.BANNER -> R.string.platform_media_category_banners
        PlatformMediaCategory.BOXART -> R.string.platform_media_category_boxart
        PlatformMediaCategory.OTHER -> R.string.platform_media_category_other
    }

private const val PLATFORM_MEDIA_TILE_CACHE_PREFIX = "platform-media-tile"
