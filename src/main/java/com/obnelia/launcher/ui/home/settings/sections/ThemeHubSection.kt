package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import com.obnelia.launcher.R

// Header content placed inside the hub's column.
internal val themeHubInstalledHeader: @Composable ColumnScope.() -> Unit = {
    SettingsSectionTitle(
        text = stringResource(R.string.theme_hub_installed_title),
    )
}

// Toast content shown while a theme import is running: spinner plus a short label.
internal val themeImportProgressToast: @Composable BoxScope.() -> Unit = {
    Row(
        modifier = Modifier.padding(
            horizontal = dimensionResource(R.dimen.theme_notice_toast_padding_h),
            vertical = dimensionResource(R.dimen.theme_notice_toast_padding_v),
        ),
        horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.theme_import_progress_gap)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // No progress value is passed, so the spinner is indeterminate. It shares inverseOnSurface
        // with the label so the two read as one unit.
        CircularProgressIndicator(
            modifier = Modifier.size(dimensionResource(R.dimen.theme_import_progress_spinner)),
            color = MaterialTheme.colorScheme.inverseOnSurface,
            strokeWidth = dimensionResource(R.dimen.theme_import_progress_spinner_stroke),
        )
        // The label sits after the spinner, so it gets only the width the spinner and gap leave. A
        // long translation wraps to at most two lines, and anything beyond that is clipped rather
        // than growing the toast.
        Text(
            text = stringResource(R.string.theme_import_in_progress),
            color = MaterialTheme.colorScheme.inverseOnSurface,
            maxLines = 2,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
