package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.backup.BackupFileInfo
import com.obnelia.launcher.domain.usecase.RestoreSummary
import com.obnelia.launcher.ui.home.BackupUiState

/** The backup list's cards, each drawn by its item class. */
@Composable
internal fun LazyItemScope.LastBackupCard(descriptor: BackupFileInfo) {
    LastBackupItem(descriptor)(this)
}

@Composable
internal fun LazyItemScope.AvailableBackupsCard(state: BackupUiState) {
    RecentBackupsItem(state)(this)
}

@Composable
internal fun LazyItemScope.RestoreSummaryCard(
    summary: RestoreSummary,
    onDismissRestoreSummary: () -> Unit,
    soundManager: SoundManager,
) {
    BackupRestoreSummaryItem(summary, onDismissRestoreSummary, soundManager)(this)
}

@Composable
internal fun ColumnScope.BackupRestoreSummaryCardContent(
    summary: RestoreSummary,
    onDismissRestoreSummary: () -> Unit,
    soundManager: SoundManager,
) {
    RestoreSummaryContent(summary, onDismissRestoreSummary, soundManager)(this)
}
