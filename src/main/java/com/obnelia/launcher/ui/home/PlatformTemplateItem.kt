/*
 * Renders a platform-selection block: a title, then exactly one of an error message, a note or a
 * dropdown, chosen by which template list is empty. The chosen template is held in a MutableState
 * owned by the caller. The dropdown reads the current value from that state and writes new picks
 * back into it, so the choice outlives recomposition of this item. Nothing here resets the
 * selection, so in either message branch it keeps whatever value it last held.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.models.PlatformEmulatorCompatibility

@Composable
fun LazyItemScope.PlatformTemplateItem(
    compatiblePlatforms: List<PlatformEmulatorCompatibility.PlatformTemplate>,
    availablePlatforms: List<PlatformEmulatorCompatibility.PlatformTemplate>,
    soundManager: SoundManager,
    selectedPlatformTemplate: MutableState<PlatformEmulatorCompatibility.PlatformTemplate?>
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(R.string.dialog_add_platform_select),
            style = MaterialTheme.typography.titleMedium
        )
        // The order of the checks matters. An empty compatible list shows the error text even when
        // the available list is also empty. For example, with 3 compatible platforms and 0
        // available, the second note shows instead. The dropdown appears only when both lists have
        // entries.
        if (compatiblePlatforms.isEmpty()) {
            Text(
                text = stringResource(R.string.dialog_add_platform_no_emulators),
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodyMedium
            )
        } else if (availablePlatforms.isEmpty()) {
            Text(
                text = stringResource(R.string.dialog_add_platform_all_added),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium
            )
        } else {
            // Only availablePlatforms is offered, not the full compatible list, so templates that
            // fall outside it cannot be picked here.
            PlatformDropdown(
                platforms = availablePlatforms,
                selectedPlatform = selectedPlatformTemplate.value,
                onPlatformSelected = { selectedPlatformTemplate.value = it },
                soundManager = soundManager
            )
        }

        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(8.dp),
            color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)
        ) {
        }
    }
}
