/*
 * Builds two parts of the search overlay: a faded icon-and-caption empty state, and a footer of
 * controller hints. SearchFooterHints turns six caller callbacks into an ordered list of
 * OverlayHint entries. Each entry pairs a controller prompt with a localized label. The list goes
 * to OverlayHintFooter along with spacing, a squeezed width and a faded keycap tint. Neither
 * function holds state; both only read theme colors and resources.
 */
package com.obnelia.launcher.ui.home.search

import android.view.KeyEvent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import com.obnelia.launcher.R
import com.obnelia.launcher.input.ControllerPrompt
import com.obnelia.launcher.ui.components.controllerPromptFor
import com.obnelia.launcher.ui.designsystem.adaptive.ContainerWidthDefaults
import com.obnelia.launcher.ui.overlay.OverlayHint
import com.obnelia.launcher.ui.overlay.OverlayHintFooter
import com.obnelia.launcher.ui.overlay.OverlayHintPriority
import com.obnelia.launcher.ui.overlay.OverlayHintSide

/**
 * Alpha levels applied to the onSurface color. The empty-state icon (0.3) is fainter than its
 * caption (0.6), so the text reads first, and the footer keycaps reuse 0.6.
 */
private const val EMPTY_STATE_ALPHA = 0.3f
private const val EMPTY_STATE_COLOR_ALPHA = 0.6f
private const val FOOTER_HINT_ALPHA = 0.6f

/**
 * Empty-state copy with a faded search icon above it, centered in a column.
 */
@Composable
internal fun SearchEmptyState(
    text: String,
    modifier: Modifier = Modifier,
) {
    // Spacing comes from a dimension resource, so it can differ by configuration. The caller's
    // modifier applies to the whole column, not to the icon or text.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.search_empty_state_spacing)),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The content description is null because the caption below carries the meaning, so screen
        // readers skip the icon.
        Icon(
            imageVector = Icons.Filled.Search,
            contentDescription = null,
            modifier = Modifier.size(dimensionResource(R.dimen.search_empty_state_icon_size)),
            tint = MaterialTheme.colorScheme.onSurface.copy(alpha = EMPTY_STATE_ALPHA),
        )
        Text(
            text = text,
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = EMPTY_STATE_COLOR_ALPHA),
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/**
 * Each callback is wired to exactly one hint, so passing the same lambda twice yields two prompts
 * that fire it.
 */
@Composable
@Suppress("LongParameterList")
internal fun SearchFooterHints(
    onOpenPlatform: () -> Unit,
    onToggleFavorites: () -> Unit,
    onOpenSort: () -> Unit,
    onOpenOptions: () -> Unit,
    onClose: () -> Unit,
    onLaunch: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Close and Launch sit on the trailing side; Options and Launch may be dropped when space is short.
    val favoriteTint = MaterialTheme.colorScheme.onSurface.copy(alpha = FOOTER_HINT_ALPHA)
    // List order is the order the hints reach OverlayHintFooter. Entries without an explicit side
    // or priority take OverlayHint's defaults.
    val hints = buildList {
        // Unlike the other five, this prompt is built from a string resource rather than from
        // controllerPromptFor, and its arguments are positional.
        add(
            OverlayHint(
                ControllerPrompt.Text(stringResource(R.string.search_hint_shoulders)),
                stringResource(R.string.search_hint_platform),
                onOpenPlatform,
            ),
        )
        add(
            OverlayHint(
                prompt = controllerPromptFor(KeyEvent.KEYCODE_BUTTON_Y),
                label = stringResource(R.string.search_hint_favorites),
                onActivate = onToggleFavorites,
            ),
        )
        add(
            OverlayHint(
                prompt = controllerPromptFor(KeyEvent.KEYCODE_BUTTON_X),
                label = stringResource(R.string.search_hint_sort),
                onActivate = onOpenSort,
            ),
        )
        // Select opens options and is the only Optional hint without a trailing side.
        add(
            OverlayHint(
                prompt = controllerPromptFor(KeyEvent.KEYCODE_BUTTON_SELECT),
                label = stringResource(R.string.search_hint_options),
                onActivate = onOpenOptions,
                priority = OverlayHintPriority.Optional,
            ),
        )
        add(
            OverlayHint(
                prompt = controllerPromptFor(KeyEvent.KEYCODE_BUTTON_B),
                label = stringResource(R.string.search_hint_close),
                onActivate = onClose,
                side = OverlayHintSide.Trailing,
            ),
        )
        add(
            OverlayHint(
                prompt = controllerPromptFor(KeyEvent.KEYCODE_BUTTON_A),
                label = stringResource(R.string.search_hint_launch),
                onActivate = onLaunch,
                side = OverlayHintSide.Trailing,
                priority = OverlayHintPriority.Optional,
            ),
        )
    }
    // The faded tint held in favoriteTint is passed as the keycap tint for every hint, not only
    // the favorites one.
    OverlayHintFooter(
        hints = hints,
        spacing = dimensionResource(R.dimen.search_footer_hint_spacing),
        squeezedWidth = ContainerWidthDefaults.SearchHintFooterSqueezed,
        modifier = modifier,
        keycapTint = favoriteTint,
    )
}
