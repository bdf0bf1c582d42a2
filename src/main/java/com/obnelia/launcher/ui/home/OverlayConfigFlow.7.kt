/*
 * Draws a focusable card with a layered-icon preview box, a check badge when selected, and a title
 * and subtitle beneath. The caller owns the selection and passes it in as selected. The card
 * itself tracks only whether it or a child holds focus, uses that flag for both labels and
 * forwards it through onFocused.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.foundation.background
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
import androidx.compose.material.icons.filled.Layers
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.ui.modifiers.settingsInteractiveClick

/**
 * Never changes selected itself, so onClick must update the value the caller passes back in, or
 * the badge will not appear.
 */
@Composable
private fun UsePlatformCard(
    title: String,
    subtitle: String,
    selected: Boolean,
    onClick: () -> Unit,
    focusRequester: FocusRequester? = null,
    onFocused: ((Boolean) -> Unit)? = null,
) {
    val sfx = LocalSoundManager.current
    val corner = dimensionResource(R.dimen.overlay_picker_card_corner_radius)
    val cardPadding = dimensionResource(R.dimen.overlay_picker_card_padding)
    val previewHeight = dimensionResource(R.dimen.overlay_picker_card_preview_height)
    val labelSpacing = dimensionResource(R.dimen.overlay_picker_card_label_spacing)
    val badgeSize = dimensionResource(R.dimen.overlay_picker_selected_badge_size)
    val shape = RoundedCornerShape(corner)
    // Kept across recompositions by remember and set only from onFocusChanged, so both labels get
    // selected = false until the first focus event.
    var cardFocused by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .onFocusChanged {
                // hasFocus also counts focus held by a child. The same value goes to onFocused, so
                // the caller sees exactly what the labels see.
                cardFocused = it.hasFocus
                onFocused?.invoke(it.hasFocus)
            }
            .settingsInteractiveClick(
                sfx,
                shape = shape,
                onClick = onClick,
            )
            .padding(cardPadding),
        verticalArrangement = Arrangement.spacedBy(labelSpacing),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Clipping comes before the background, so the surfaceVariant fill takes the card's
        // rounded corners.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(previewHeight)
                .clip(shape)
                .background(MaterialTheme.colorScheme.surfaceVariant),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = Icons.Filled.Layers,
                contentDescription = null,
                modifier = Modifier.size(dimensionResource(R.dimen.overlay_picker_reset_icon_size)),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // Box stacks its children, so the badge draws over the icon in the top-end corner.
            if (selected) {
                Surface(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(cardPadding)
                        .size(badgeSize),
                    shape = androidx.compose.foundation.shape.RoundedCornerShape(50),
                    color = MaterialTheme.colorScheme.primary,
                ) {
                    // labelSpacing is reused as inner padding here, so the check shrinks inside
                    // the fixed badgeSize as that spacing grows.
                    Icon(
                        imageVector = Icons.Default.Check,
                        contentDescription = stringResource(R.string.overlay_picker_selected_description),
                        tint = MaterialTheme.colorScheme.onPrimary,
                        modifier = Modifier.padding(labelSpacing),
                    )
                }
            }
        }
        // Both labels take selected from focus rather than from the selected parameter, so they
        // follow the cursor while the badge follows the choice.
        MarqueeLabel(
            text = title,
            style = MaterialTheme.typography.bodyMedium,
            selected = cardFocused,
        )
        MarqueeLabel(
            text = subtitle,
            style = MaterialTheme.typography.labelSmall,
            selected = cardFocused,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
