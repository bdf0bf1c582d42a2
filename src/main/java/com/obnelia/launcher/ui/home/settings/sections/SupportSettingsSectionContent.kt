/*
 * Renders the support section of the settings screen straight into the caller's column. It shows a
 * centered message, then a row with a support button and an optional rewarded-ad button, then an
 * optional supporters wall grouped by tier, and finally a popup-frequency dropdown beside an
 * optional consent button. It keeps no state of its own: the caller passes in the ad-busy flag,
 * the selected frequency and the consent requirement, and every action goes back out through a
 * callback. Click lambdas built here are wrapped in remember so they keep the same identity across
 * recompositions until their key changes.
 */
package com.obnelia.launcher.ui.home.settings.sections

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material.icons.filled.PrivacyTip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.support.SupportLinks
import com.obnelia.launcher.support.SupportPopupFrequency
import com.obnelia.launcher.ui.home.settings.SettingsFilledActionButton
import com.obnelia.launcher.ui.home.settings.SettingsGamepadDropdown

/**
 * The ColumnScope receiver lets these children be placed directly in the caller's column, so their
 * vertical spacing follows that column's own arrangement.
 */
@Suppress("LongParameterList")
@Composable
internal fun ColumnScope.SupportSettingsSectionContent(
    tiers: List<SupporterTier>,
    context: Context,
    soundManager: SoundManager,
    watchAdsAvailable: Boolean,
    isAdBusy: Boolean,
    watchAdLabel: String,
    onWatchAdNow: () -> Unit,
    popupFrequency: SupportPopupFrequency,
    onPopupFrequencyChanged: (SupportPopupFrequency) -> Unit,
    privacyOptionsRequired: Boolean,
    onManageConsent: () -> Unit,
    dropdownShape: RoundedCornerShape,
) {
    val msg = stringResource(R.string.settings_support_message)
    Text(
        text = msg,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        textAlign = TextAlign.Center,
        lineHeight = 22.sp,
        style = MaterialTheme.typography.bodyLarge,
    )

    // Support and watch-ad buttons side by side.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        val supportLabel = stringResource(R.string.settings_support_button)
        val safeContext = context
        // Keyed on safeContext, so the lambda is rebuilt only when a different context instance
        // arrives and the button otherwise gets the same onClick each recomposition. The trailing
        // Unit gives the lambda the type () -> Unit whatever SupportLinks.open returns.
        val onSupportClick =
            remember(safeContext) {
                {
                    SupportLinks.open(safeContext, "https://ko-fi.com/example")
                    Unit
                }
            }
        SettingsFilledActionButton(
            text = supportLabel,
            onClick = onSupportClick,
            soundManager = soundManager,
            modifier = Modifier.weight(1f).height(56.dp),
            icon = Icons.Default.Favorite,
            color = MaterialTheme.colorScheme.primary,
        )

        // Rewarded-video option, disabled while an ad is busy.
        if (watchAdsAvailable) {
            // Both buttons use weight(1f), so together they split the row in half. When
            // watchAdsAvailable is false, the support button takes the whole width. While isAdBusy
            // is true, the button stays in place but is disabled, so the row does not change size.
            SettingsFilledActionButton(
                text = watchAdLabel,
                onClick = onWatchAdNow,
                soundManager = soundManager,
                modifier = Modifier.weight(1f).height(56.dp),
                enabled = !isAdBusy,
                icon = Icons.Filled.PlayCircle,
                color = MaterialTheme.colorScheme.secondary,
            )
        }
    }

    // Supporters wall: a thank-you line, then each tier's name centered
    // above its supporters.
    if (tiers.isNotEmpty()) {
        // Skipped entirely for an empty tier list, so the thank-you line never appears on its own.
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Text(
                text = stringResource(R.string.settings_support_supporters_thank_you),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium,
            )
            tiers.forEach { tier ->
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    Text(
                        text = tier.name,
                        color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.titleSmall,
                    )
                    // FlowRow wraps a tier's badges onto further centered lines when they overflow
                    // the width, with 2.dp between wrapped lines.
                    FlowRow(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Center,
                        verticalArrangement = Arrangement.spacedBy(2.dp),
                    ) {
                        SupporterTierBadges(tier)
                    }
                }
            }
        }
    }

    // Small gap between the supporters area (or the button row when there are no tiers) and the
    // frequency label.
    Spacer(Modifier.height(4.dp))

    // Support-popup frequency: full-width label, then dropdown and
    // Manage Consent button side by side.
    Text(
        text = stringResource(R.string.settings_support_frequency_label),
        modifier = Modifier.fillMaxWidth(),
        color = MaterialTheme.colorScheme.onSurface,
        style = MaterialTheme.typography.bodyMedium,
    )
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Keyed on popupFrequency, so the predicate always compares against the current selection.
        // For example, if popupFrequency is the second enum entry, only that entry returns true.
        // When the selection changes, a new predicate is built.
        val isFreqSelected =
            remember(popupFrequency) {
                { freq: SupportPopupFrequency -> freq == popupFrequency }
            }
        // The options are every SupportPopupFrequency entry in declaration order, and each is
        // labeled with its enum name as-is. The trailing lambda receives the trigger modifier, the
        // enabled flag and the click handler from the dropdown, and passes them on to
        // FrequencyMenuItems together with the current frequency.
        SettingsGamepadDropdown(
            options = SupportPopupFrequency.entries,
            isOptionSelected = isFreqSelected,
            onOptionSelected = onPopupFrequencyChanged,
            optionLabel = { it.name },
            modifier = Modifier.weight(1f),
            leadingContent = FrequencyLeadingIcon,
        ) { triggerModifier, triggerEnabled, onClick ->
            FrequencyMenuItems(
                soundManager,
                dropdownShape,
                popupFrequency,
                triggerModifier,
                triggerEnabled,
                onClick,
            )
        }

        // Only offered when privacy options are required.
        if (privacyOptionsRequired) {
            // Uses the same weight(1f) as the dropdown, so the two share the row equally. When
            // privacyOptionsRequired is false, the dropdown fills the row alone.
            SettingsFilledActionButton(
                text = stringResource(R.string.settings_support_manage_consent),
                onClick = onManageConsent,
                soundManager = soundManager,
                modifier = Modifier.weight(1f).height(56.dp),
                icon = Icons.Filled.PrivacyTip,
                color = MaterialTheme.colorScheme.surfaceVariant,
            )
        }
    }

    // Trailing gap so the next settings section does not sit flush against this row.
    Spacer(Modifier.height(4.dp))
}
