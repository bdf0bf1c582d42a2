/*
 * Builds the add-media control by passing two fixed menu entries to GameOptionsIconDropdownButton:
 * gallery selection, then scraping. The enabled, busy, focus and dropdown-host values go to that
 * button unchanged. This function holds no state. The caller owns the FocusRequester and the
 * dropdown host, and learns of the menu opening or closing through onDropdownVisibilityChanged.
 */
package com.obnelia.launcher.ui.home.gameoptions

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

/**
 * Add-media dropdown with two options: select from gallery, or scrape.
 */
@Composable
internal fun CoverSectionAddButton(
    onSelectFromGallery: () -> Unit,
    onScrape: () -> Unit,
    isButtonEnabled: Boolean,
    isScrapingCovers: Boolean,
    dropdownHostState: GamepadDropdownHostState?,
    onDropdownVisibilityChanged: (Boolean) -> Unit,
    addButtonFocusRequester: FocusRequester,
    onAddButtonFocused: () -> Unit
) {
    // Busy follows isScrapingCovers, while enabled comes separately from isButtonEnabled.
    // onFocusChanged calls onAddButtonFocused only when a focus change leaves the button focused,
    // not when it loses focus. The icon size is read from the game_options_icon_size_md dimension
    // resource.
    GameOptionsIconDropdownButton(
        contentDescriptionRes = R.string.game_options_add_media,
        menuItems = listOf(
            GameOptionsMenuItem(
                labelRes = R.string.game_options_select_from_gallery,
                icon = Icons.Filled.PhotoLibrary,
                onClick = onSelectFromGallery,
            ),
            GameOptionsMenuItem(
                labelRes = R.string.game_options_scrape_button,
                icon = Icons.Filled.CloudDownload,
                onClick = onScrape,
            ),
        ),
        enabled = isButtonEnabled,
        busy = isScrapingCovers,
        dropdownHostState = dropdownHostState,
        onDropdownVisibilityChanged = onDropdownVisibilityChanged,
        focusRequester = addButtonFocusRequester,
        modifier = Modifier.onFocusChanged { if (it.isFocused) onAddButtonFocused() },
        iconSize = dimensionResource(R.dimen.game_options_icon_size_md),
    )
}
