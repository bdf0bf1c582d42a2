package com.obnelia.launcher.ui.home

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.R
import com.obnelia.launcher.ui.home.platformoptions.MediaSlotInfo
import com.obnelia.launcher.ui.home.platformoptions.MediaStackPresentation
import com.obnelia.launcher.ui.home.platformoptions.PlatformMediaType
import com.obnelia.launcher.ui.home.platformoptions.SlotSelectionSignal

/**
 * One media slot of the platform options card: the titled two-layer [MediaSourceStack] for
 * [type], sized to at most [maxSize] dp and to the space it is given. Focus and taps are reported
 * as [SlotSelectionSignal]s, and the selected stack is outlined in the primary colour.
 */
@Composable
internal fun MediaStack(
    type: PlatformMediaType,
    slot: MediaSlotInfo,
    presentation: MediaStackPresentation,
    onSwap: (PlatformMediaType) -> Unit,
    onChoose: (PlatformMediaType) -> Unit,
    onRemove: (PlatformMediaType) -> Unit,
    chooseActionFocusRequester: FocusRequester,
    maxSize: Float,
    isSelected: Boolean,
    onSelectionSignal: (SlotSelectionSignal) -> Unit,
    modifier: Modifier = Modifier,
) {
    val slotSpacing = dimensionResource(R.dimen.platform_options_media_slot_spacing)
    val titleHeight = with(LocalDensity.current) { MaterialTheme.typography.labelMedium.lineHeight.toDp() }
    val corner = dimensionResource(R.dimen.platform_editor_media_surface_corner)
    BoxWithConstraints(modifier = modifier, contentAlignment = Alignment.Center) {
        // The card is square, so it takes the smallest of its maximum, the width and the height
        // left under the title.
        val cardSize = minOf(maxSize.dp, maxWidth, maxHeight - titleHeight - slotSpacing).coerceAtLeast(0.dp)
        MediaSourceStack(
            title = stringResource(
                when (type) {
                    PlatformMediaType.BACKGROUND -> R.string.editor_platform_select_slot_background
                    PlatformMediaType.LOGO -> R.string.editor_platform_select_slot_logo
                    PlatformMediaType.ICON -> R.string.editor_platform_select_slot_icon
                },
            ),
            slot = slot,
            presentation = presentation,
            emptyText = stringResource(R.string.platform_options_image_none),
            cardSize = cardSize,
            onFocusChange = { focused -> onSelectionSignal(SlotSelectionSignal.SlotFocus(type, focused)) },
            onClick = { onSelectionSignal(SlotSelectionSignal.SlotTapped(type)) },
            onSwap = { onSwap(type) },
            onChoose = { onChoose(type) },
            onRemove = { onRemove(type) },
            modifier = if (isSelected) {
                Modifier.border(2.dp, MaterialTheme.colorScheme.primary, RoundedCornerShape(corner))
            } else {
                Modifier
            },
            focusRequester = chooseActionFocusRequester,
        )
    }
}
