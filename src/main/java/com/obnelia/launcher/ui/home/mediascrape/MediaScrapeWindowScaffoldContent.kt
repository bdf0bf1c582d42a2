package com.obnelia.launcher.ui.home.mediascrape

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.Dp
import com.obnelia.launcher.R
import com.obnelia.launcher.ui.overlay.OverlayHint
import com.obnelia.launcher.ui.overlay.OverlayHintFooter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Body of [MediaScrapeWindowScaffold]: header, the section list (or the empty state), the footer
 * and the controller hints. While the focus guardian is on and focus has left the window, the
 * list goes back to the top and the default target takes focus again.
 */
@Composable
internal fun MediaScrapeWindowScaffoldContent(
    guardianActive: Boolean,
    hasDefaultFocusTarget: Boolean,
    coroutineScope: CoroutineScope,
    sectionListState: LazyListState,
    defaultFocusRequester: FocusRequester,
    isFocused: MutableState<Boolean>,
    onKeyEvent: ((KeyEvent) -> Boolean)?,
    headerPadding: Dp,
    sidePadding: Dp,
    footerPadding: Dp,
    header: @Composable () -> Unit,
    footer: @Composable () -> Unit,
    showEmptyState: Boolean,
    emptyState: @Composable () -> Unit,
    sections: LazyListScope.() -> Unit,
    footerHints: @Composable (onDismiss: () -> Unit) -> List<OverlayHint>,
    topPadding: Dp,
    bottomPadding: Dp,
    onDismiss: () -> Unit,
) {
    val guardianEnabled = mediaScrapeGuardianEnabled(guardianActive, hasDefaultFocusTarget)
    LaunchedEffect(guardianEnabled, isFocused.value) {
        if (guardianEnabled && !isFocused.value) {
            coroutineScope.launch {
                mediaScrapeWindowScaffoldFocusEffect(sectionListState, defaultFocusRequester)
            }
        }
    }
    val spacing = dimensionResource(R.dimen.spacing_small)
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(top = topPadding, bottom = bottomPadding)
            .onPreviewKeyEvent { event -> onKeyEvent?.invoke(event) ?: false },
    ) {
        Box(modifier = Modifier.fillMaxWidth().padding(start = sidePadding, end = sidePadding, bottom = headerPadding)) {
            header()
        }
        Box(modifier = Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
            if (showEmptyState) {
                emptyState()
            } else {
                MediaScrapeSectionList(
                    spacing = spacing,
                    modifier = Modifier.fillMaxSize().padding(horizontal = sidePadding),
                    state = sectionListState,
                    content = sections,
                )
            }
        }
        footer()
        OverlayHintFooter(
            hints = footerHints(onDismiss),
            hintSpacing = spacing,
            modifier = Modifier.fillMaxWidth().padding(start = sidePadding, end = sidePadding, top = footerPadding),
        )
    }
}
