/*
 * Builds the add-media icon button for a media section as a dropdown with two entries: pick from
 * the gallery, then scrape, each calling its own callback. The constructor captures the callbacks
 * and the enabled, busy and focus state, and invoke is a RowScope extension, so it can only be
 * called inside a Row. Opening and closing the menu are reported through
 * onDropdownVisibilityChanged, and gaining focus is reported through onAddButtonFocused.
 */
package com.obnelia.launcher.ui.home.gameoptions

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudDownload
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.res.dimensionResource
import com.obnelia.launcher.R
import com.obnelia.launcher.ui.home.GamepadDropdownHostState

internal class MediaSectionAddButton(
    private val onSelectFromGallery: () -> Unit,
    private val onScrape: () -> Unit,
    private val isButtonEnabled: Boolean,
    private val isScrapingThisType: Boolean,
    private val dropdownHostState: GamepadDropdownHostState?,
    private val onDropdownVisibilityChanged: (Boolean) -> Unit,
    private val addButtonFocusRequester: FocusRequester,
    private val onAddButtonFocused: () -> Unit
) {
    /**
     * Add-media dropdown offering gallery selection or scraping.
     */
    @Composable
    operator fun RowScope.invoke() {
        // busy follows isScrapingThisType, which ties the busy state to scraping of this media
        // type. The onFocusChanged check calls onAddButtonFocused only when the button gains
        // focus. Losing focus reports nothing.
        GameOptionsIconDropdownButton(
            contentDescriptionRes = R.string.game_options_add_media,
            menuItems = listOf(
                GameOptionsMenuItem(
                    R.string.game_options_select_from_gallery,
                    Icons.Filled.PhotoLibrary,
                    onSelectFromGallery
                ),
                GameOptionsMenuItem(
                    R.string.game_options_scrape_button,
                    Icons.Filled.CloudDownload,
                    onScrape
                )
            ),
            enabled = isButtonEnabled,
            busy = isScrapingThisType,
            dropdownHostState = dropdownHostState,
            onDropdownVisibilityChanged = onDropdownVisibilityChanged,
            focusRequester = addButtonFocusRequester,
            modifier = Modifier.onFocusChanged { if (it.isFocused) onAddButtonFocused() },
            iconSize = dimensionResource(R.dimen.game_options_icon_size_md)
        )
    }
}
