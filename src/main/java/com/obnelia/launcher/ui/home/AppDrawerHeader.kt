/*
 * Builds the app drawer header's Compose pieces: a title row with an optional back button, and a
 * chip holding volume down, volume up and system-settings buttons. Every button goes through
 * FocusableHeaderIconButton, which tracks its own focus to draw an outline. The volume buttons
 * turn touch and confirm-key presses into start and stop callbacks carrying a direction of -1 or
 * 1. The caller holds the key-pressed flags and updates them through the setters passed in, so it
 * must feed the new values back for the key guards to work.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.foundation.focusable
import android.view.KeyEvent
import android.view.MotionEvent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.VolumeDown
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInteropFilter
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import com.obnelia.launcher.R
import com.obnelia.launcher.ui.designsystem.style.ChromeSurfaceRole
import com.obnelia.launcher.ui.designsystem.style.LauncherChromeChip
import com.obnelia.launcher.ui.designsystem.style.TextReadability
import com.obnelia.launcher.ui.designsystem.style.readableTextShadow

/**
 * Direction values passed to onVolumeAdjustStart: volume down sends -1 and volume up sends 1.
 */
private const val VOLUME_DOWN_DIRECTION = -1
private const val VOLUME_UP_DIRECTION = 1
/**
 * Built once when the file is loaded, not on every recomposition.
 */
private val DRAWER_HEADER_TITLE_SHADOW: Shadow = readableTextShadow(TextReadability.Strong)

@Composable
internal fun FocusableHeaderIconButton(
    onClick: () -> Unit,
    imageVector: ImageVector,
    contentDescription: String,
    modifier: Modifier = Modifier,
) {
    // Each button keeps its own flag, so only the focused button draws the circular outline.
    // hasFocus is also true while a child of the button holds focus.
    var isFocused by remember { mutableStateOf(false) }
    IconButton(
        onClick = onClick,
        modifier = modifier
            .onFocusChanged { isFocused = it.hasFocus }
            .appDrawerFocusOutline(focused = isFocused, shape = CircleShape),
    ) {
        Icon(imageVector = imageVector, contentDescription = contentDescription)
    }
}

@Composable
internal fun DrawerTitleBlock(
    showBackButton: Boolean,
    onBack: () -> Unit,
    headerChipGap: Dp,
    headerChipPadding: Dp,
    titleHorizontalPadding: Dp,
    titleVerticalPadding: Dp,
) {
    // Replaces titleHorizontalPadding at the title's start edge only while the back button is
    // shown.
    val titleStartPaddingWithBack =
        dimensionResource(R.dimen.app_drawer_header_title_padding_start_with_back)

    // White becomes the default tint for the back icon and the title text, unless either sets its
    // own color.
    CompositionLocalProvider(LocalContentColor provides Color.White) {
        Row(
            modifier = Modifier.padding(horizontal = headerChipPadding),
            horizontalArrangement = Arrangement.spacedBy(headerChipGap),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (showBackButton) {
                FocusableHeaderIconButton(
                    onClick = onBack,
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = stringResource(R.string.settings_back),
                )
            }
            // The start padding depends on showBackButton: when it is true, the start edge takes
            // titleStartPaddingWithBack, and the end edge still takes titleHorizontalPadding.
            Text(
                text = stringResource(R.string.app_drawer_title),
                modifier = Modifier.padding(
                    start = if (showBackButton) titleStartPaddingWithBack else titleHorizontalPadding,
                    end = titleHorizontalPadding,
                    top = titleVerticalPadding,
                    bottom = titleVerticalPadding,
                ),
                style = MaterialTheme.typography.titleMedium.copy(
                    shadow = DRAWER_HEADER_TITLE_SHADOW,
                ),
            )
        }
    }
}

@Composable
internal fun DrawerVolumeChip(
    headerChipGap: Dp,
    headerChipPadding: Dp,
    volumeDownKeyPressed: Boolean,
    setVolumeDownKeyPressed: (Boolean) -> Unit,
    volumeUpKeyPressed: Boolean,
    setVolumeUpKeyPressed: (Boolean) -> Unit,
    onVolumeAdjustStart: (Int) -> Unit,
    onVolumeAdjustStop: () -> Unit,
    onOpenSystemSettings: () -> Unit,
) {
    // The chip itself is focusable, in addition to the three buttons inside it.
    LauncherChromeChip(
        role = ChromeSurfaceRole.Chrome,
        modifier = Modifier.focusable(),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = headerChipPadding),
            horizontalArrangement = Arrangement.spacedBy(headerChipGap),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Both volume buttons share the same start and stop callbacks. Only the direction and
            // the pressed flag with its setter differ between them.
            VolumeAdjustButton(
                icon = Icons.AutoMirrored.Filled.VolumeDown,
                label = stringResource(R.string.app_drawer_volume_down),
                direction = VOLUME_DOWN_DIRECTION,
                isPressed = volumeDownKeyPressed,
                onPressedChange = setVolumeDownKeyPressed,
                onVolumeAdjustStart = onVolumeAdjustStart,
                onVolumeAdjustStop = onVolumeAdjustStop,
            )
            VolumeAdjustButton(
                icon = Icons.AutoMirrored.Filled.VolumeUp,
                label = stringResource(R.string.app_drawer_volume_up),
                direction = VOLUME_UP_DIRECTION,
                isPressed = volumeUpKeyPressed,
                onPressedChange = setVolumeUpKeyPressed,
                onVolumeAdjustStart = onVolumeAdjustStart,
                onVolumeAdjustStop = onVolumeAdjustStop,
            )
            FocusableHeaderIconButton(
                onClick = onOpenSystemSettings,
                imageVector = Icons.Filled.Settings,
                contentDescription = stringResource(R.string.app_drawer_system_settings),
            )
        }
    }
}

@OptIn(ExperimentalComposeUiApi::class)
@Composable
private fun VolumeAdjustButton(
    icon: ImageVector,
    label: String,
    direction: Int,
    isPressed: Boolean,
    onPressedChange: (Boolean) -> Unit,
    onVolumeAdjustStart: (Int) -> Unit,
    onVolumeAdjustStop: () -> Unit,
) {
    // The filter returns true for every motion event, so it consumes them all. Touch starts
    // adjusting on ACTION_DOWN and stops on ACTION_UP or ACTION_CANCEL. Moves are ignored, and the
    // touch path never reads or sets isPressed.
    val touchModifier = Modifier.pointerInteropFilter { event: MotionEvent ->
        when (event.action) {
            MotionEvent.ACTION_DOWN -> onVolumeAdjustStart(direction)
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> onVolumeAdjustStop()
        }
        true
    }
    // Confirm keys start adjusting on the first key down and stop on key up.
    val modifier = touchModifier.onPreviewKeyEvent { keyEvent ->
        val code = keyEvent.nativeKeyEvent.keyCode
        when (code) {
            KeyEvent.KEYCODE_BUTTON_A,
            KeyEvent.KEYCODE_DPAD_CENTER,
            KeyEvent.KEYCODE_ENTER,
            KeyEvent.KEYCODE_NUMPAD_ENTER -> {
                when (keyEvent.type) {
                    KeyEventType.KeyDown -> {
                        // A held key sends repeats with repeatCount 1, 2 and so on. Those repeats,
                        // and any fresh down while isPressed is still true, do not restart
                        // adjusting. As a result, onVolumeAdjustStart fires once per physical
                        // press.
                        if (!isPressed && keyEvent.nativeKeyEvent.repeatCount == 0) {
                            onPressedChange(true)
                            onVolumeAdjustStart(direction)
                        }
                        // Confirm-key downs are consumed even when ignored, so they never reach
                        // the IconButton as a click.
                        true
                    }
                    KeyEventType.KeyUp -> {
                        // Stop fires only if this button's key down set the flag. A key up that
                        // arrives without a matching down here, such as after focus moves in while
                        // the key is held, is consumed without calling onVolumeAdjustStop.
                        if (isPressed) {
                            onPressedChange(false)
                            onVolumeAdjustStop()
                        }
                        true
                    }
                    else -> false
                }
            }
            else -> false
        }
    }
    // The click handler is empty because adjusting is driven entirely by the touch and key
    // modifiers above. The IconButton still supplies focus handling, the outline and the content
    // description.
    FocusableHeaderIconButton(
        onClick = { },
        imageVector = icon,
        contentDescription = label,
        modifier = modifier,
    )
}
