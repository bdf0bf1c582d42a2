package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.support.SupportPopupFrequency
import com.obnelia.launcher.ui.modifiers.settingsInteractiveClick

/** One badge per supporter of [tier], laid out by the caller's FlowRow. */
@Composable
internal fun SupporterTierBadges(tier: SupporterTier) {
    tier.supporters.forEach { supporter ->
        Surface(
            modifier = Modifier.padding(horizontal = 2.dp),
            shape = RoundedCornerShape(50),
            color = MaterialTheme.colorScheme.secondaryContainer,
        ) {
            Text(
                text = supporter,
                modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
                color = MaterialTheme.colorScheme.onSecondaryContainer,
                style = MaterialTheme.typography.labelMedium,
            )
        }
    }
}

/** Leading icon of each reminder-frequency option. */
internal val FrequencyLeadingIcon: @Composable (SupportPopupFrequency) -> Unit = {
    Icon(Icons.Filled.Schedule, contentDescription = null, modifier = Modifier.size(18.dp))
}

/** The reminder-frequency dropdown's trigger: the current choice, opening the menu on click. */
@Composable
internal fun FrequencyMenuItems(
    soundManager: SoundManager,
    dropdownShape: RoundedCornerShape,
    popupFrequency: SupportPopupFrequency,
    triggerModifier: Modifier,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    Surface(
        modifier = triggerModifier
            .fillMaxWidth()
            .height(56.dp)
            .then(
                if (enabled) Modifier.settingsInteractiveClick(soundManager, shape = dropdownShape, onClick = onClick)
                else Modifier,
            ),
        shape = dropdownShape,
        color = MaterialTheme.colorScheme.surfaceVariant,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            FrequencyLeadingIcon(popupFrequency)
            Text(text = popupFrequency.name, style = MaterialTheme.typography.bodyLarge)
        }
    }
}
