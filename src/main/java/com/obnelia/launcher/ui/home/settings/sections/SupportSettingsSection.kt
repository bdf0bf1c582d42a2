package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.managers.ads.AdState
import com.obnelia.launcher.support.SupportPopupFrequency
import com.obnelia.launcher.ui.home.settings.SettingsLayoutDefaults
import com.obnelia.launcher.ui.home.settings.SettingsSectionCard

/** The Support section: one card hosting [SupportSettingsSectionContent]. */
@Suppress("LongParameterList")
@Composable
fun SupportSettingsSection(
    soundManager: SoundManager,
    popupFrequency: SupportPopupFrequency,
    onPopupFrequencyChanged: (SupportPopupFrequency) -> Unit,
    watchAdsAvailable: Boolean,
    adState: AdState,
    onWatchAd: () -> Unit,
    privacyOptionsRequired: Boolean,
    onRefreshConsentInfo: () -> Unit,
    onManageConsent: () -> Unit,
) {
    val context = LocalContext.current
    // Consent requirements can change between visits, so they are asked for each time the section
    // opens.
    LaunchedEffect(Unit) { onRefreshConsentInfo() }
    val isAdBusy = adState is AdState.PreparingConsent || adState is AdState.Loading || adState is AdState.Showing
    SettingsSectionCard(modifier = Modifier.fillMaxWidth()) {
        SupportSettingsSectionContent(
            tiers = emptyList(),
            context = context,
            soundManager = soundManager,
            watchAdsAvailable = watchAdsAvailable,
            isAdBusy = isAdBusy,
            watchAdLabel = stringResource(R.string.support_popup_watch_ads),
            onWatchAdNow = onWatchAd,
            popupFrequency = popupFrequency,
            onPopupFrequencyChanged = onPopupFrequencyChanged,
            privacyOptionsRequired = privacyOptionsRequired,
            onManageConsent = onManageConsent,
            dropdownShape = RoundedCornerShape(SettingsLayoutDefaults.CardCornerRadius),
        )
    }
}
