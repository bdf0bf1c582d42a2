/*
 * Lays out the theme detail view of the overlay as one full-size column: a fixed header, a
 * weighted scrolling body that holds the gallery, a divider, and a fixed action footer. Focus is
 * tracked through the shared detailHasFocusState, which the column writes and OverlayFocusGuardian
 * reads. When the guardian needs focus restored, requestGalleryFocus tries to focus the gallery
 * directly. If that fails, it scrolls the gallery list to its first item and tries again. All
 * labels, prompts, resolvers and callbacks come from the caller, and this code only routes them to
 * the header, body and footer.
 */
package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.res.dimensionResource

import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.themes.ThemeTransfer
import com.obnelia.launcher.domain.theme.ThemeApplyCoverage
import com.obnelia.launcher.domain.theme.ThemeAttribution
import com.obnelia.launcher.input.ControllerPrompt
import com.obnelia.launcher.ui.home.gameoptions.safeRequestFocus
import com.obnelia.launcher.ui.home.settings.SettingsButtonShortcutAction
import com.obnelia.launcher.ui.home.settings.settingsButtonShortcutActions
import com.obnelia.launcher.ui.home.viewmodels.ThemeHubViewModel
import com.obnelia.launcher.ui.overlay.OverlayFocusGuardian

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Detail chrome of the theme overlay; [requestDismiss] closes the overlay. */
@Composable
internal fun ThemeDetailOverlayContent(
    confirmOnTop: Boolean,
    scope: CoroutineScope,
    galleryListState: LazyListState,
    shortcutActions: List<SettingsButtonShortcutAction>,
    detailHasFocusState: MutableState<Boolean>,
    galleryFocus: FocusRequester,
    item: ThemeHubViewModel.LibraryItem,
    inUse: Boolean,
    installed: Boolean,
    screenshotResolver: suspend (String) -> List<String>,
    coverageResolver: suspend (String) -> List<ThemeApplyCoverage.AppearanceCoverage>,
    overlayPlatformCountResolver: suspend (String) -> Int,
    attributionResolver: suspend (String) -> ThemeAttribution?,
    soundManager: SoundManager,
    transfer: ThemeTransfer?,
    onCancelTransfer: () -> Unit,
    onRetryTransfer: () -> Unit,
    incompatible: Boolean,
    updateAvailable: Boolean,
    busy: Boolean,
    primaryAction: () -> Unit,
    primaryLabel: String,
    primaryPrompt: ControllerPrompt,
    stopUsingPrompt: ControllerPrompt?,
    yPrompt: ControllerPrompt?,
    selectPrompt: ControllerPrompt?,
    onUpdate: () -> Unit,
    onStopUsing: () -> Unit,
    onDelete: () -> Unit,
    requestDismiss: () -> Unit,
) {
    // Fills the whole overlay surface.
    val restoreGalleryFocus = remember(scope, galleryListState) {
        { requestGalleryFocus(galleryFocus, scope, galleryListState) }
    }
    // The guardian is active only while confirmOnTop is false, so it leaves focus alone while a
    // confirmation sits above the detail view. Its hasFocus input is the state that the column's
    // onFocusChanged writes below, so it reflects the most recent focus event.
    OverlayFocusGuardian(
        active = !confirmOnTop,
        hasFocus = detailHasFocusState.value,
        restoreFocus = restoreGalleryFocus,
    )
    // onFocusChanged reads hasFocus, which stays true while focus is on the column or any of its
    // children, so moving between the header, body and footer never clears it. The focus tracking
    // and the shortcut actions come before padding, so they cover the whole column, padded edge
    // included. The padding has no bottom value because the footer adds its own vertical padding.
    // The body's weight(1f) lets the header and footer keep their natural height while the body
    // takes the remaining space.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .onFocusChanged { detailHasFocusState.value = it.hasFocus }
            .settingsButtonShortcutActions(shortcutActions)
            .padding(
                start = dimensionResource(R.dimen.theme_window_padding),
                top = dimensionResource(R.dimen.theme_window_header_top_padding),
                end = dimensionResource(R.dimen.theme_window_padding),
            ),
    ) {
        // Fixed header; the third flag marks an installed theme without a catalog entry.
        DetailHeader(
            item,
            inUse,
            installed && item.catalogEntry == null,
        )

        // Scrollable body with the gallery.
        DetailScrollBody(
            item = item,
            installed = installed,
            screenshotResolver = screenshotResolver,
            coverageResolver = coverageResolver,
            overlayPlatformCountResolver = overlayPlatformCountResolver,
            attributionResolver = attributionResolver,
            soundManager = soundManager,
            galleryFocus = galleryFocus,
            galleryListState = galleryListState,
            contentModifier = Modifier
                .weight(1f)
                .padding(top = dimensionResource(R.dimen.theme_detail_content_spacing)),
        )

        // Divider between the scrolling body and the fixed footer.
        HorizontalDivider(
            modifier = Modifier.padding(top = dimensionResource(R.dimen.theme_detail_content_spacing)),
            color = MaterialTheme.colorScheme.outlineVariant,
        )

        // Fixed action footer with transfer state.
        DetailActionBar(
            transfer = transfer,
            onCancelTransfer = onCancelTransfer,
            onRetryTransfer = onRetryTransfer,
            installed = installed,
            inUse = inUse,
            incompatible = incompatible,
            updateAvailable = updateAvailable,
            busy = busy,
            primaryAction = primaryAction,
            primaryLabel = primaryLabel,
            primaryPrompt = primaryPrompt,
            stopUsingPrompt = stopUsingPrompt,
            yPrompt = yPrompt,
            selectPrompt = selectPrompt,
            onUpdate = onUpdate,
            onStopUsing = onStopUsing,
            onDelete = onDelete,
            onDismiss = requestDismiss,
            modifier = Modifier.padding(
                vertical = dimensionResource(R.dimen.theme_footer_vertical_padding),
            ),
        )
    }
}

/** Moves focus into the gallery; if it can't take focus yet, scrolls it into place and retries. */
private fun requestGalleryFocus(
    galleryFocus: FocusRequester,
    scope: CoroutineScope,
    galleryListState: LazyListState,
) {
    // A false result from safeRequestFocus means the gallery did not take focus on this attempt.
    // Only in that case does the code fall back to scrolling and retrying.
    if (!safeRequestFocus(galleryFocus)) {
        // The retry runs in the caller's scope, so this function returns at once and focus arrives
        // later.
        scope.launch {
            // animateScrollToItem suspends until the scroll animation ends, so the retry below
            // runs only once item 0 is in place. A lazy list composes only the items near its
            // viewport.
            galleryListState.animateScrollToItem(0)
            // The result of this second attempt is ignored. If it also fails, no further retry is
            // made.
            safeRequestFocus(galleryFocus)
        }
    }
}
