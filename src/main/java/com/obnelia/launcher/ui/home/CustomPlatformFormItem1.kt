/*
 * Renders the form's header row as a text button that first triggers the back sound and then calls
 * onBackToTemplates. The click lambda is cached for as long as both constructor values stay the
 * same.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager

/** Header row with Back to Templates button */
internal class CustomPlatformFormItem1(
    private val soundManager: SoundManager,
    private val onBackToTemplates: () -> Unit,
) {
    @Composable
    fun LazyItemScope.Content() {
        // Keyed on both constructor values, so a different sound manager or callback replaces the
        // cached lambda.
        val onClick: () -> Unit = remember(soundManager, onBackToTemplates) {
            {
                // The sound is triggered before the callback runs.
                soundManager.playBackSound()
                onBackToTemplates()
            }
        }
        TextButton(
            onClick = onClick,
        ) {
            val context = androidx.compose.ui.platform.LocalContext.current
            Text(
                text = context.getString(R.string.emulator_back_to_templates),
                color = Color(0xFF00E676),
            )
        }
    }
}
