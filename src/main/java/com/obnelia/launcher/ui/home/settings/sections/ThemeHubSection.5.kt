package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.designsystem.adaptive.currentScreenSizeClass
import com.obnelia.launcher.ui.designsystem.style.LauncherShoulderTabRow
import com.obnelia.launcher.ui.designsystem.style.ShoulderTab
import com.obnelia.launcher.ui.home.gameoptions.safeRequestFocus
import com.obnelia.launcher.ui.home.viewmodels.ThemeHubViewModel

@Composable
private fun ThemeWindowHeader(
    tabs: List<ShoulderTab>,
    tabIndex: Int,
    onTabSelected: (Int) -> Unit,
    firstFocusRequester: FocusRequester,
    leftHint: String,
    rightHint: String,
    modifier: Modifier = Modifier,
) {
    // Compact screens get the smaller title style and a compact tab row without trigger hints.
    val isCompact = currentScreenSizeClass().isCompact
    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(
            dimensionResource(R.dimen.theme_window_header_spacing)
        ),
    ) {
        Text(
            text = stringResource(R.string.theme_hub_title),
            style = if (isCompact) {
                MaterialTheme.typography.titleMedium
            } else {
                MaterialTheme.typography.titleLarge
            },
            color = MaterialTheme.colorScheme.onSurface,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // The weighted box takes the width left after the title and pins the tab row to the end.
        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.CenterEnd) {
            LauncherShoulderTabRow(
                tabs = tabs,
                selectedIndex = tabIndex,
                onTabSelected = onTabSelected,
                firstFocusRequester = firstFocusRequester,
                leftHint = leftHint,
                rightHint = rightHint,
                showTriggerHints = !isCompact,
                compact = isCompact,
            )
        }
    }
}

private fun readTabIndex(state: MutableState<Int>): Int = state.value

private fun writeTabIndex(state: MutableState<Int>, value: Int) {
    state.value = value
}

private fun readFlag(state: MutableState<Boolean>): Boolean = state.value

private fun writeFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readText(state: MutableState<String?>): String? = state.value

private fun switchTab(
    soundManager: SoundManager,
    tabIndex: MutableState<Int>,
    search: MutableState<String?>,
    target: Int,
) {
    // The sound plays only when the index actually changes, so reselecting the current tab stays
    // silent.
    if (target != tabIndex.value) soundManager.playTabSwitchSound()
    tabIndex.value = target
    // The search text is cleared on every call, even when the same tab is reselected.
    search.value = null
}

// Tries the selected item first, then the library list, and falls back to the tabs.
private fun restoreWindowFocus(
    selected: ThemeHubViewModel.LibraryItem?,
    selectedRequester: FocusRequester,
    libraryRequester: FocusRequester,
    tabRequester: FocusRequester,
) {
    // The selected item's requester is asked only when an item is selected, and each target is
    // tried only if the one before it failed.
    val focused = when {
        selected != null && selectedRequester.safeRequestFocus() -> true
        libraryRequester.safeRequestFocus() -> true
        else -> false
    }
    // The tab row is the last fallback, and its result is not checked.
    if (!focused) tabRequester.safeRequestFocus()
}
