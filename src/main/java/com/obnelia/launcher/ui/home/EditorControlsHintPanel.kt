package com.obnelia.launcher.ui.home

import android.view.KeyEvent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import com.obnelia.launcher.R
import com.obnelia.launcher.ui.components.controllerPromptFor
import com.obnelia.launcher.ui.overlay.OverlayHint
import com.obnelia.launcher.ui.overlay.OverlayHintFooter
import com.obnelia.launcher.ui.overlay.OverlayHintSide

/** The kind of media item the editor hints describe. */
enum class EditorItemMode {
    /** A full-card image, such as a background. */
    IMAGE,

    /** A small image, such as a logo or an icon. */
    ICON,
}

/**
 * Controller hints for the focused media item: A swaps its layers and X chooses a new image
 * (worded for [mode]). The row shows only when [showActionRow] is set; the panel keeps at least
 * [minContentHeight] so the layout does not jump when it hides.
 */
@Composable
internal fun EditorControlsHintPanel(
    mode: EditorItemMode,
    modifier: Modifier = Modifier,
    showActionRow: Boolean,
    minContentHeight: Dp,
) {
    Box(modifier = modifier.heightIn(min = minContentHeight), contentAlignment = Alignment.Center) {
        if (showActionRow) {
            OverlayHintFooter(
                hints = listOf(
                    OverlayHint(
                        prompt = controllerPromptFor(KeyEvent.KEYCODE_BUTTON_A),
                        label = stringResource(R.string.platform_options_action_swap),
                        side = OverlayHintSide.Leading,
                    ),
                    OverlayHint(
                        prompt = controllerPromptFor(KeyEvent.KEYCODE_BUTTON_X),
                        label = stringResource(
                            when (mode) {
                                EditorItemMode.IMAGE -> R.string.platform_options_action_choose_background
                                EditorItemMode.ICON -> R.string.platform_options_action_choose_image
                            },
                        ),
                        side = OverlayHintSide.Leading,
                    ),
                ),
                hintSpacing = dimensionResource(R.dimen.theme_footer_hint_spacing),
            )
        }
    }
}
