/*
 * Shows a restore summary inside a full-width settings section card whose title comes from a
 * string resource. Invoking the item builds the card and passes the summary, the dismiss callback
 * and the sound manager to BackupRestoreSummaryCardContent, which fills the card's body.
 */
package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.domain.usecase.RestoreSummary
import com.obnelia.launcher.ui.home.settings.SettingsSectionCard

internal class BackupRestoreSummaryItem(
    private val summary: RestoreSummary,
    private val onDismissRestoreSummary: () -> Unit,
    private val soundManager: SoundManager
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        SettingsSectionCard(
            title = stringResource(R.string.settings_backup_restore_summary_title),
            modifier = Modifier.fillMaxWidth()
        ) {
            BackupRestoreSummaryCardContent(summary, onDismissRestoreSummary, soundManager)
        }
    }
}
