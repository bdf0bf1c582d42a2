package com.obnelia.launcher.ui.overlay.quickmenu

import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bluetooth
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.components.LocalControllerPromptPreferences
import com.obnelia.launcher.ui.home.gameoptions.safeRequestFocus

/**
 * The quick menu's screen: the sounds and controller prompts of the user's settings, a scrim that
 * closes the menu when tapped, and the menu card on it.
 */
@Composable
internal fun QuickMenuScreen(
    soundManager: SoundManager,
    themeSpec: QuickMenuThemeSpec,
    callbacks: QuickMenuCallbacks,
    state: QuickMenuUiState,
) {
    CompositionLocalProvider(
        LocalSoundManager provides soundManager,
        LocalControllerPromptPreferences provides themeSpec.controllerPromptPreferences,
    ) {
        QuickMenuScrim(onDismiss = callbacks.onClose) {
            QuickMenuCard(state = state, callbacks = callbacks)
        }
    }
}

/**
 * Up from the top of the achievements body leaves it for the tab row: when focus cannot move up
 * inside the body, the Bluetooth tab takes it. Other keys pass on.
 */
internal fun quickMenuPreviewKeyHandler(
    focusManager: FocusManager,
    bluetoothTabRequester: FocusRequester,
): (KeyEvent) -> Boolean = { event ->
    if (event.type == KeyEventType.KeyDown && event.nativeKeyEvent.keyCode == AndroidKeyEvent.KEYCODE_DPAD_UP) {
        if (!focusManager.moveFocus(FocusDirection.Up)) safeRequestFocus(bluetoothTabRequester)
        true
    } else {
        false
    }
}

@Composable
internal fun achievementsTabLabel() {
    Text(stringResource(R.string.ra_action_open_achievements), style = MaterialTheme.typography.labelLarge)
}

@Composable
internal fun bluetoothTabLabel() {
    Icon(
        imageVector = Icons.Filled.Bluetooth,
        contentDescription = stringResource(R.string.quick_menu_bt_settings),
        modifier = Modifier.size(18.dp),
    )
}
