/*
 * Builds the media scrape window as a fixed-size, large-panel gamepad overlay that scales in from
 * the center, and hands all inner layout to MediaScrapeWindowScaffoldContent. The scaffold creates
 * the focus flag, list state and coroutine scope once per composition and passes them to the
 * content along with every padding and slot parameter. mediaScrapeGuardianEnabled combines two
 * flags, and MediaScrapeSectionList wraps a LazyColumn with uniform spacing.
 */
package com.obnelia.launcher.ui.home.mediascrape

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.unit.Dp

import com.obnelia.launcher.ui.designsystem.style.OverlaySurfaceVariant
import com.obnelia.launcher.ui.overlay.GamepadOverlayShell
import com.obnelia.launcher.ui.overlay.OverlayAnimation
import com.obnelia.launcher.ui.overlay.OverlayHint

/**
 * onDismiss goes straight to the shell, while the content receives the shell's own dismiss lambda
 * instead.
 */
@Composable
internal fun MediaScrapeWindowScaffold(
    width: Dp,
    height: Dp,
    defaultFocusRequester: FocusRequester,
    guardianActive: Boolean,
    hasDefaultFocusTarget: Boolean,
    onDismiss: () -> Unit,
    headerPadding: Dp,
    footerPadding: Dp,
    sidePadding: Dp,
    topPadding: Dp,
    bottomPadding: Dp,
    showEmptyState: Boolean,
    footerHints: @Composable (onDismiss: () -> Unit) -> List<OverlayHint>,
    header: @Composable () -> Unit,
    emptyState: @Composable () -> Unit,
    footer: @Composable () -> Unit = {},
    onKeyEvent: ((KeyEvent) -> Boolean)? = null,
    sections: LazyListScope.() -> Unit,
) {
    // Holds hasFocus, which is true while focus is on the overlay or any of its descendants, and
    // is updated by the onFocusChanged modifier below.
    val isFocused = remember { mutableStateOf(false) }
    // Created at this level so the content shares one list position across recompositions.
    val sectionListState = rememberLazyListState()
    // Coroutines launched from this scope are cancelled when the scaffold leaves composition.
    val coroutineScope = rememberCoroutineScope()

    GamepadOverlayShell(
        onDismiss = onDismiss,
        defaultFocusRequester = defaultFocusRequester,
        animation = OverlayAnimation.CenterScale(),
        modifier = Modifier
            .width(width)
            .height(height)
            .onFocusChanged { state -> isFocused.value = state.hasFocus },
        variant = OverlaySurfaceVariant.LargePanel,
    ) { dismiss ->
        MediaScrapeWindowScaffoldContent(
            onDismiss = dismiss,
            guardianActive = guardianActive,
            hasDefaultFocusTarget = hasDefaultFocusTarget,
            coroutineScope = coroutineScope,
            sectionListState = sectionListState,
            defaultFocusRequester = defaultFocusRequester,
            isFocused = isFocused,
            onKeyEvent = onKeyEvent,
            headerPadding = headerPadding,
            sidePadding = sidePadding,
            footerPadding = footerPadding,
            header = header,
            footer = footer,
            showEmptyState = showEmptyState,
            emptyState = emptyState,
            sections = sections,
            footerHints = footerHints,
            topPadding = topPadding,
            bottomPadding = bottomPadding,
        )
    }
}

/**
 * Returns true only when both flags are true, so guardianActive with no default focus target gives
 * false.
 */
internal fun mediaScrapeGuardianEnabled(
    guardianActive: Boolean,
    hasDefaultFocusTarget: Boolean,
): Boolean = guardianActive && hasDefaultFocusTarget

@Composable
internal fun MediaScrapeSectionList(
    spacing: Dp,
    modifier: Modifier = Modifier,
    state: LazyListState = rememberLazyListState(),
    content: LazyListScope.() -> Unit,
) {
    // spacedBy adds gaps only between items, so three items with 8.dp spacing get 16.dp of gaps in
    // total.
    LazyColumn(
        modifier = modifier,
        state = state,
        verticalArrangement = Arrangement.spacedBy(spacing),
        content = content,
    )
}
