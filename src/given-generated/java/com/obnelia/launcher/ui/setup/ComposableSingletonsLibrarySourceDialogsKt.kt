/*
 * Draws the storage-picker hint as a padded row. A decorative folder icon sits beside the picker
 * instructions, the two are separated by the dialog body spacing and centered vertically. The
 * block needs a BoxScope receiver, so it must be placed in a Box-style slot.
 */
package com.obnelia.launcher.ui.setup

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CreateNewFolder
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import com.obnelia.launcher.R

/**
 * As a val on an object, this lambda is one shared instance for all callers.
 */
internal object `ComposableSingletons$LibrarySourceDialogsKt` {
    // Storage picker hint: folder icon followed by the picker steps text
    val `lambda-1`: @Composable BoxScope.() -> Unit = {
        Row(
            modifier = Modifier.padding(dimensionResource(R.dimen.onboarding_info_card_padding)),
            horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.app_drawer_dialog_body_spacing)),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A null contentDescription marks the icon as decorative, so only the text is
            // announced.
            Icon(
                imageVector = Icons.Default.CreateNewFolder,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.primary
            )
            // weight(1f) gives the text all the width left after the icon, so long instructions
            // wrap instead of overflowing the row.
            Text(
                text = stringResource(R.string.onboarding_storage_picker_steps),
                modifier = Modifier.weight(1f),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}
