package com.obnelia.launcher.ui.home.settings.sections

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.home.settings.SettingsFilledActionButton

internal class WriteSettingsGrantButton(
    private val context: Context,
    private val soundManager: SoundManager
) {
    @Composable
    operator fun invoke(settingsBannerCard: RowScope) {
        val label = stringResource(R.string.quick_actions_permission_grant_button)
        // Keyed on context, so the click lambda keeps the same identity across recompositions and
        // is rebuilt only when the context changes.
        val onClick = remember(context) { { openWriteSettingsScreen(context) } }
        SettingsFilledActionButton(
            text = label,
            onClick = onClick,
            soundManager = soundManager,
            color = MaterialTheme.colorScheme.error
        )
    }
}
