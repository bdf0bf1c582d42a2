package com.obnelia.launcher.ui.home.gameoptions

import android.view.HapticFeedbackConstants
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalMinimumInteractiveComponentSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage
import coil.request.ImageRequest
import coil.size.Size

import com.obnelia.launcher.R
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.domain.theme.GameOverlaySlotLabel
import com.obnelia.launcher.ui.modifiers.SettingsControlFocusStyle
import com.obnelia.launcher.ui.modifiers.settingsInteractiveFocus

// Overlay slot column rendered inside the Game options Media section.
// Shows a preview of the currently-applied overlay, a scope line
// (This game / Platform default) and a kind line, plus an `Edit`
// icon-button in the section header that opens the picker.

@Composable
internal fun OverlaySlotColumn(
    slot: GameOverlaySlotView?,
    onEdit: () -> Unit,
    modifier: Modifier = Modifier,
    editButtonFocusRequester: FocusRequester? = null
) {
    val label = slot?.label
    // A null slot or label falls to the platform wording, the same as an explicit platform-default
    // scope.
    val scopeRes = when (label?.scope) {
        // Always say "This game" for explicit per-game override; the
        // kind / displayName line below tells them what the override
        // actually points at.
        GameOverlaySlotLabel.Scope.GameOverride ->
            R.string.game_options_overlay_scope_game
        else -> R.string.game_options_overlay_scope_platform
    }
    val scopeText = stringResource(scopeRes)
    // With a null slot, both arguments are null, so this yields the plain None text.
    val kindText = overlayKindDetailText(label, slot?.displayName)
    MediaSectionContainer(
        title = stringResource(R.string.game_options_overlay_section_title),
        modifier = modifier,
        titleStyle = MaterialTheme.typography.labelMedium,
        true,
        headerTrailing = {
            OverlayEditButton(
                onEdit = onEdit,
                focusRequester = editButtonFocusRequester
            )
        }
    ) {
        // The weighted preview takes the height left over after the two text lines.
        OverlaySlotPreview(
            previewImageUri = slot?.previewImageUri,
            previewPresetDrawableRes = slot?.previewPresetDrawableRes,
            modifier = Modifier.weight(1f)
        )
        Text(
            text = scopeText,
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f)
        )
        Text(
            text = kindText,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurface
        )
    }
}

// Overlay preview surface for the slot column. Sizing flexes to whatever
// container the caller passes (the settings column uses
// `Modifier.weight(1f)` to fill its share of remaining height). A bundled
// drawable is shown first, then the image URI; with neither, a "blocked"
// icon is shown.
@Composable
private fun OverlaySlotPreview(
    previewImageUri: String?,
    previewPresetDrawableRes: Int?,
    modifier: Modifier = Modifier
) {
    // Floor matches the picker tile's preview height so the trigger
    // never collapses.
    val overlayPickerCardPreviewHeight =
        dimensionResource(R.dimen.overlay_picker_card_preview_height)
    val density = LocalDensity.current
    // Converted to pixels because onSizeChanged and the Coil size are in pixels.
    val previewHeightPx = with(density) { overlayPickerCardPreviewHeight.roundToPx() }
    // Starts at the floor so the first image request, made before any size is measured, already
    // has a usable decode size.
    var decodeLongEdge by remember { mutableIntStateOf(previewHeightPx) }
    Box(
        modifier = modifier
            .fillMaxWidth()
            .onSizeChanged { size ->
                val longEdge = maxOf(size.width, size.height)
                // onSizeChanged can report a zero size before layout or while collapsed; skipping
                // it keeps the last good edge so the request never asks for Size(0, 0). For
                // example, a 200x120 box with a 240 px floor decodes at 240, and a 320x180 box
                // decodes at 320.
                if (longEdge > 0) decodeLongEdge = maxOf(longEdge, previewHeightPx)
            }
            .defaultMinSize(minHeight = overlayPickerCardPreviewHeight)
            .clip(MaterialTheme.shapes.small)
            .background(MaterialTheme.colorScheme.surfaceContainerHighest),
        contentAlignment = Alignment.Center
    ) {
        // With neither a drawable nor a URI, as when the slot is null, the blocked icon is the
        // only content.
        when {
            // Bundled drawable wins over the image URI.
            previewPresetDrawableRes != null -> Image(
                painter = painterResource(id = previewPresetDrawableRes),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Fit
            )
            // A change to decodeLongEdge recomposes this branch with a new request at the measured
            // size.
            previewImageUri != null -> AsyncImage(
                // Decode at the preview's long edge, never below the floor.
                model = ImageRequest.Builder(LocalContext.current)
                    .data(previewImageUri)
                    .size(Size(decodeLongEdge, decodeLongEdge))
                    .build(),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Fit
            )
            else -> Icon(
                imageVector = Icons.Filled.Block,
                contentDescription = null,
                modifier = Modifier.size(dimensionResource(R.dimen.game_options_icon_size_md)),
                tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f)
            )
        }
    }
}

// Resolve the kind-specific detail string for the trigger card. The
// scope (This game / Platform default) is rendered separately above
// the detail line; this function describes what the picker chose
// (None, Custom, the picked preset name, or the picked library asset's
// display name). A None per-game override gets its own wording.
@Composable
private fun overlayKindDetailText(
    label: GameOverlaySlotLabel?,
    displayName: String?
): String {
    // A null label counts as not a per-game override.
    val isGameOverride = label?.scope == GameOverlaySlotLabel.Scope.GameOverride
    return when (label?.kind) {
        GameOverlaySlotLabel.Kind.None ->
            if (isGameOverride) {
                stringResource(R.string.game_options_overlay_none_this_game)
            } else {
                stringResource(R.string.game_options_overlay_none)
            }
        GameOverlaySlotLabel.Kind.Custom -> stringResource(R.string.game_options_overlay_custom)
        GameOverlaySlotLabel.Kind.Library ->
            displayName ?: stringResource(R.string.game_options_overlay_custom)
        GameOverlaySlotLabel.Kind.Pack ->
            displayName ?: stringResource(R.string.game_options_overlay_section_title)
        GameOverlaySlotLabel.Kind.DefaultPreset ->
            displayName ?: stringResource(R.string.game_options_overlay_picker_default_prefix)
        // No label at all reads the same as a platform-level None.
        null -> stringResource(R.string.game_options_overlay_none)
    }
}

// Edit icon-button in the overlay section header; opens the overlay
// picker through `onEdit`.
@Composable
private fun OverlayEditButton(
    onEdit: () -> Unit,
    focusRequester: FocusRequester? = null
) {
    val soundManager = LocalSoundManager.current
    val view = LocalView.current
    // Button, icon and focus-ring sizes come from dimension resources.
    val size = dimensionResource(R.dimen.game_options_icon_button_size)
    val iconSize = dimensionResource(R.dimen.game_options_icon_size_md)
    val focusRingGap = dimensionResource(R.dimen.game_options_quick_action_focus_ring_gap)
    // Fall back to a locally-owned requester when the caller doesn't
    // need to focus this specific button so the `Modifier.focusRequester`
    // modifier always has a valid token to attach.
    val targetFocusRequester = focusRequester ?: remember { FocusRequester() }
    val overlayEditLabel = stringResource(R.string.game_options_overlay_edit)
    // The touch target and the visible surface are stacked siblings
    // centred in a Box of the button size.
    Box(
        modifier = Modifier.size(size),
        contentAlignment = Alignment.Center
    ) {
        // Drawn under the Surface inside the same Box, so both share the button's centre.
        IconButtonTouchTarget(enabled = true, onClick = onEdit)
        // Minimum interactive size is zeroed so the surface keeps
        // exactly the button size.
        CompositionLocalProvider(LocalMinimumInteractiveComponentSize provides 0.dp) {
            Surface(
                onClick = {
                    view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
                    onEdit()
                },
                modifier = Modifier
                    .size(size)
                    .focusRequester(targetFocusRequester)
                    .onFocusChanged {
                        // Ticks on every focus gain, so moving focus onto the button gives
                        // feedback separately from the tick on activation.
                        if (it.hasFocus) {
                            view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
                        }
                    }
                    .onKeyEvent(editKeyHandler(onEdit))
                    .settingsInteractiveFocus(
                        soundManager = soundManager,
                        shape = CircleShape,
                        focusStyle = SettingsControlFocusStyle.Detached,
                        focusRingGap = focusRingGap
                    )
                    // Spoken label for the edit button.
                    .semantics { contentDescription = overlayEditLabel },
                shape = CircleShape,
                color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.0f),
                tonalElevation = 0.dp,
                shadowElevation = 0.dp
            ) {
                // The icon uses the medium icon size inside the larger button size, leaving a
                // margin around it.
                EditIcon(size = iconSize)
            }
        }
    }
}
