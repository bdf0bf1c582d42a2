/*
 * Renders the body of the delete card: an error-colored title above a full-width, error-colored
 * button that runs the supplied delete action.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.home.settings.SettingsFilledActionButton

@Composable
fun ColumnScope.DeletePlatformCardContent(
    performDelete: () -> Unit,
    soundManager: SoundManager,
) {
    // The title and the button use the same string resource, and the error color marks the action
    // as destructive.
    Text(
        stringResource(R.string.dialog_edit_platform_delete),
        style = MaterialTheme.typography.titleMedium,
        color = MaterialTheme.colorScheme.error,
    )
    // A click runs performDelete directly, and this composable shows nothing in between.
    SettingsFilledActionButton(
        text = stringResource(R.string.dialog_edit_platform_delete),
        onClick = performDelete,
        soundManager = soundManager,
        modifier = Modifier.fillMaxWidth(),
        color = MaterialTheme.colorScheme.error,
    )
}
