/*
 * Renders one selectable card for an overlay picker. It shows a fixed-height preview area drawn by
 * OverlayCardMedia, a round check badge in the preview's top-end corner when selected, and a title
 * and caption below. The whole column is one focus and click target. Its focus state is held
 * locally and passed to both labels, and it is also forwarded to the optional caller callback.
 */
package com.obnelia.launcher.ui.home

import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp

import com.obnelia.launcher.R
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.domain.theme.OverlayConfig
import com.obnelia.launcher.ui.modifiers.settingsInteractiveClick

// Picker card: a preview with a selection badge, followed by a title and a caption.
@Composable
internal fun OverlayPickerCard(
    title: String,
    caption: String,
    selected: Boolean,
    width: Dp,
    height: Dp,
    previewPath: String?,
    config: OverlayConfig,
    onClick: () -> Unit,
    previewLabel: String? = null,
    @DrawableRes previewIcon: Int? = null,
    secondaryPreviewPath: String? = null,
    @DrawableRes secondaryPreviewIcon: Int? = null,
    focusRequester: FocusRequester? = null,
    onFocusChanged: ((Boolean) -> Unit)? = null,
) {
    val soundManager = LocalSoundManager.current
    val cornerRadius = dimensionResource(R.dimen.overlay_picker_card_corner_radius)
    val cardPadding = dimensionResource(R.dimen.overlay_picker_card_padding)
    val previewHeight = dimensionResource(R.dimen.overlay_picker_card_preview_height)
    val labelSpacing = dimensionResource(R.dimen.overlay_picker_card_label_spacing)
    val selectedBadgeSize = dimensionResource(R.dimen.overlay_picker_selected_badge_size)
    val selectedBadgePadding = dimensionResource(R.dimen.overlay_picker_card_label_spacing)
    val shape = RoundedCornerShape(cornerRadius)
    // Each card keeps its own focus flag across recompositions; it stays false until the first
    // focus event arrives.
    var isFocused by remember { mutableStateOf(false) }
    // The focus requester is attached ahead of the focus listener and click handler, so requesting
    // focus targets this same column. Padding comes last, so the padded area is still inside the
    // clickable shape.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .then(focusRequester?.let { Modifier.focusRequester(it) } ?: Modifier)
            .onFocusChanged { state ->
                val hasFocus = state.hasFocus
                // Uses hasFocus rather than isFocused, so focus held by any child also counts as
                // the card being focused.
                isFocused = hasFocus
                // The same value is forwarded on every focus change; when no callback is given,
                // the card only tracks focus for its labels.
                onFocusChanged?.invoke(hasFocus)
            }
            .settingsInteractiveClick(
                soundManager = soundManager,
                shape = shape,
                onClick = { onClick() },
            )
            .padding(cardPadding),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(labelSpacing),
    ) {
        // The preview height comes from resources, while the width and height parameters are
        // handed to the media as they are.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(previewHeight),
        ) {
            OverlayCardMedia(
                width = width,
                height = height,
                primaryPreviewPath = previewPath,
                primaryPreviewLabel = previewLabel,
                primaryPreviewIcon = previewIcon,
                secondaryPreviewPath = secondaryPreviewPath,
                secondaryPreviewIcon = secondaryPreviewIcon,
                config = config,
                cornerRadius = cornerRadius,
            )
            // The badge is declared after the media inside the same Box, so it is drawn on top of
            // the preview.
            if (selected) {
                // The 50 percent corner shape makes the badge a circle, since size gives it equal
                // width and height.
                Surface(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(cardPadding)
                        .size(selectedBadgeSize),
                    shape = RoundedCornerShape(50),
                    color = MaterialTheme.colorScheme.primary,
                ) {
                    // The badge reuses the label spacing dimension as its inner padding, which
                    // insets the check mark from the badge edge.
                    Icon(
                        imageVector = Icons.Default.Check,
                        contentDescription = stringResource(R.string.overlay_picker_selected_description),
                        modifier = Modifier.padding(selectedBadgePadding),
                        tint = MaterialTheme.colorScheme.onPrimary,
                    )
                }
            }
        }
        // Both labels receive the shared focus flag, so they change together whenever the card
        // gains or loses focus.
        MarqueeLabel(
            text = title,
            style = MaterialTheme.typography.bodyMedium,
            isFocused = isFocused,
        )
        // The caption uses a smaller type style and the onSurfaceVariant color so it reads as
        // secondary to the title.
        MarqueeLabel(
            text = caption,
            style = MaterialTheme.typography.labelSmall,
            isFocused = isFocused,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
