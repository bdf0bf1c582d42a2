@file:JvmName("SoundModifiersKt")

package com.obnelia.launcher.ui.modifiers

import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.pointer.pointerInput

import com.obnelia.launcher.audio.SoundEvent
import com.obnelia.launcher.audio.SoundManager

fun Modifier.soundFeedback(
    soundManager: SoundManager,
    clickSound: SoundEvent = SoundEvent.Select,
    onClick: (() -> Unit)? = null
): Modifier = composed {
    // hasFocus is also true while a child holds focus, so focus moving between children does not
    // replay the sound.
    val modifier =
        onFocusChanged { focusState ->
            if (focusState.hasFocus) {
                soundManager.playNavigationSound()
            }
        }

    if (onClick != null) {
        // clickable also makes the node focusable, so the focus sound above can fire on it.
        modifier.clickable {
            soundManager.play(clickSound)
            onClick()
        }
    } else {
        // Without onClick only the focus sound applies, and the node is not made clickable.
        modifier
    }
}

/**
 * Only fires the navigation (focus-move) sound — no click.
 */
fun Modifier.soundFocus(soundManager: SoundManager): Modifier = composed {
    onFocusChanged { focusState ->
        if (focusState.hasFocus) {
            soundManager.playNavigationSound()
        }
    }
}

/**
 * Plays [clickSound] and invokes [onClick] on a tap detected from raw pointer input.
 * No ripple and no focus handling; for focusable clickable composables, use [soundFeedback].
 */
fun Modifier.soundFeedbackTouchOnly(
    soundManager: SoundManager,
    clickSound: SoundEvent = SoundEvent.Select,
    onClick: () -> Unit
): Modifier = composed {
    // The Unit key keeps one detector across recompositions; it reads the latest soundManager,
    // clickSound and onClick through updated state.
    val currentSoundManager by rememberUpdatedState(soundManager)
    val currentClickSound by rememberUpdatedState(clickSound)
    val currentOnClick by rememberUpdatedState(onClick)
    pointerInput(Unit) {
        detectTapGestures(
            onTap = {
                currentSoundManager.play(currentClickSound)
                currentOnClick()
            }
        )
    }
}
