/*
 * Composable column body that reports the result of a restore. It shows two count lines, then one
 * line per platform, then a button that calls the dismiss callback. Every line comes from a string
 * resource with positional format arguments, so the order of the arguments here must match the
 * placeholders in each resource. The scope parameter is unused, and the class keeps no state
 * beyond the summary and callback it was given.
 */
package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.domain.usecase.RestoreSummary
import com.obnelia.launcher.ui.home.settings.SettingsOutlinedActionButton

/** Restore-summary card body: counters + per-platform lines + dismiss button. */
internal class RestoreSummaryContent(
    private val summary: RestoreSummary,
    private val onDismissRestoreSummary: () -> Unit,
    private val soundManager: SoundManager
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        // The metadata counts are passed in the order matched, unmatched, ambiguous. For example,
        // 12, 3 and 1 fill the first, second and third placeholders of the resource.
        Text(
            text = stringResource(
                R.string.settings_backup_restore_summary_metadata_counts,
                summary.matchedCount,
                summary.unmatchedCount,
                summary.ambiguousCount
            ),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        // The collection-membership line follows the same matched, unmatched, ambiguous order as
        // the metadata line above.
        Text(
            text = stringResource(
                R.string.settings_backup_restore_summary_membership_counts,
                summary.collectionMembershipMatchedCount,
                summary.collectionMembershipUnmatchedCount,
                summary.collectionMembershipAmbiguousCount
            ),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        if (summary.platforms.isNotEmpty()) {
            // Each platform line has its display name and its unmatched and ambiguous counts, with
            // no matched count. The lines keep the order of the platforms list.
            summary.platforms.forEach { platform ->
                Text(
                    text = stringResource(
                        R.string.settings_backup_restore_platform_counts,
                        platform.displayName,
                        platform.unmatchedCount,
                        platform.ambiguousCount
                    ),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
        // Unlike the backup action buttons, dismiss is given no enabled flag or focus requester,
        // so it uses the button's own defaults.
        SettingsOutlinedActionButton(
            text = stringResource(R.string.settings_backup_restore_summary_dismiss),
            onClick = onDismissRestoreSummary,
            soundManager = soundManager
        )
    }
}
