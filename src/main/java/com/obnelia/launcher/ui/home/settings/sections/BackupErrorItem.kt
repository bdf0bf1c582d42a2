/*
 * Shows the current backup error as an error-styled banner in a lazy list. The class is invoked as
 * a composable with the item scope, which it ignores. It reads nothing from the state but
 * errorMessage.
 */
package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.obnelia.launcher.R
import com.obnelia.launcher.ui.home.BackupUiState
import com.obnelia.launcher.ui.home.settings.SettingsBannerCard
import com.obnelia.launcher.ui.home.settings.SettingsBannerVariant

/** Backup error banner card. */
private class BackupErrorItem(private val backupUiState: BackupUiState) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // The banner reuses the backup actions title, so the error appears under the same heading
        // as the export and import card.
        SettingsBannerCard(
            title = stringResource(R.string.settings_backup_actions_title),
            message = backupUiState.errorMessage,
            variant = SettingsBannerVariant.Error,
            modifier = Modifier.fillMaxWidth()
        )
    }
}
