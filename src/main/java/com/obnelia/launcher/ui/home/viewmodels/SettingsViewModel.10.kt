package com.obnelia.launcher.ui.home.viewmodels

import android.app.Activity
import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obnelia.launcher.BuildConfig
import com.obnelia.launcher.data.models.LauncherShortcutItem
import com.obnelia.launcher.data.preferences.MainScreenMirrorPreferences
import com.obnelia.launcher.data.preferences.SecondaryScreenPreferences
import com.obnelia.launcher.data.repositories.AppSettingsRepository
import com.obnelia.launcher.data.repositories.UpdateRepository
import com.obnelia.launcher.input.ActionKey
import com.obnelia.launcher.input.ControllerPromptStyle
import com.obnelia.launcher.input.HotkeyButtonPair
import com.obnelia.launcher.input.LauncherButtonBinding
import com.obnelia.launcher.input.ModifierKey
import com.obnelia.launcher.input.SettingsTabNavigationButtons
import com.obnelia.launcher.managers.MainScreenMirrorManager
import com.obnelia.launcher.managers.ads.AdManager
import com.obnelia.launcher.managers.ads.ConsentManager
import com.obnelia.launcher.support.SupportPopupFrequency
import com.obnelia.launcher.support.SupportPopupGate
import com.obnelia.launcher.support.SupportPopupTrigger
import com.obnelia.launcher.ui.home.SettingsUiState
import com.obnelia.launcher.ui.home.UpdateUiState
import com.obnelia.launcher.ui.home.settings.sections.openHotkeyAccessibilitySettings
import com.obnelia.launcher.ui.secondary.widgets.ExternalWidgetSlotId
import com.obnelia.launcher.ui.secondary.widgets.MirrorAnchorPreset
import com.obnelia.launcher.ui.secondary.widgets.SecondaryScreenMode
import com.obnelia.launcher.ui.secondary.widgets.SecondaryWidget
import com.obnelia.launcher.ui.secondary.widgets.WidgetBoardSlotAssignment
import com.obnelia.launcher.utils.SemanticVersion
import java.time.ZoneId
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class SettingsViewModel(application: Application) : ViewModel() {
    /**
     * Only the application context is kept. Activities are passed per call and never stored in a
     * field.
     */
    private val appContext = application.applicationContext
    private val appSettingsRepository = AppSettingsRepository(appContext)
    private val updateRepository = UpdateRepository()
    private val mainScreenMirrorPreferences = MainScreenMirrorPreferences(appContext)
    private val mainScreenMirrorManager = MainScreenMirrorManager.getInstance(appContext)
    private val adManager = AdManager(appContext)
    private val consentManager = ConsentManager(appContext)
    /**
     * Starts with the installed version and no check running. Update fields are filled only by
     * checkForUpdates.
     */
    private val _settingsUiState = MutableStateFlow(
        SettingsUiState(
            updateState = UpdateUiState(
                currentVersion = BuildConfig.VERSION_NAME,
                isChecking = false
            )
        )
    )
    fun togglePhysicalWidget(widget: SecondaryWidget, enabled: Boolean) {
        val config = secondaryScreenPreferences.physicalScreenConfig.value
        // Enabling an already present widget leaves the list unchanged, so no duplicates are
        // added. A new widget is appended at the end. Disabling removes every occurrence.
        val updatedWidgets = if (enabled) {
            if (widget in config.widgets) config.widgets else config.widgets + widget
        } else {
            config.widgets.filter { it != widget }
        }
        // copy keeps the other physical-screen settings and replaces only the widget list.
        secondaryScreenPreferences.saveConfig(
            SecondaryScreenMode.PHYSICAL,
            config.copy(widgets = updatedWidgets)
        )
    }
    /**
     * Replaces the whole virtual widget list in the given order. The caller must pass the full
     * list, including unchanged entries.
     */
    fun setVirtualWidgetOrder(widgets: List<SecondaryWidget>) {
        val config = secondaryScreenPreferences.virtualScreenConfig.value
        secondaryScreenPreferences.saveConfig(
            SecondaryScreenMode.VIRTUAL,
            config.copy(widgets = widgets)
        )
    }
    /**
     * Same as the virtual case: the list given becomes the complete physical order.
     */
    fun setPhysicalWidgetOrder(widgets: List<SecondaryWidget>) {
        val config = secondaryScreenPreferences.physicalScreenConfig.value
        secondaryScreenPreferences.saveConfig(
            SecondaryScreenMode.PHYSICAL,
            config.copy(widgets = widgets)
        )
    }
    fun setMainScreenMirrorAnchorPreset(preset: MirrorAnchorPreset) {
        mainScreenMirrorPreferences.updateAnchorPreset(preset)
    }
    fun setMainScreenMirrorZoomLevel(level: Float) {
        mainScreenMirrorPreferences.updateZoomLevel(level)
    }
    fun setMainScreenMirrorTouchForwarding(enabled: Boolean) {
        mainScreenMirrorPreferences.setTouchForwardingEnabled(enabled)
    }
    fun requestMainScreenMirrorProjectionPermission() {
        mainScreenMirrorManager.requestProjectionSessionIfNeeded(true)
    }
    fun resetMainScreenMirrorConfig() {
        mainScreenMirrorPreferences.resetToDefaults()
    }
    fun openAccessibilitySettings() {
        openHotkeyAccessibilitySettings(appContext)
    }
    fun toggleAppPin(packageName: String) {
        appSettingsRepository.toggleAppPin(packageName)
    }
    fun toggleShortcutPin(shortcut: LauncherShortcutItem) {
        // Shortcuts are pinned by their pinKey, not by package name as in toggleAppPin.
        appSettingsRepository.togglePinKey(shortcut.pinKey)
    }
    fun updatePhysicalPageIndex(index: Int) {
        secondaryScreenPreferences.updatePageIndex(
            SecondaryScreenMode.PHYSICAL,
            index
        )
    }
    /**
     * A null assignment is passed through unchanged to the preferences call.
     */
    fun updateExternalWidgetSlot(
        slotId: ExternalWidgetSlotId,
        assignment: WidgetBoardSlotAssignment?
    ) {
        secondaryScreenPreferences.updateExternalWidgetSlot(slotId, assignment)
    }
    fun reorderExternalWidgetSlots(orderedAssignments: List<WidgetBoardSlotAssignment>) {
        secondaryScreenPreferences.reorderExternalWidgetSlots(orderedAssignments)
    }
    fun setHotkeyEnabled(enabled: Boolean) {
        appSettingsRepository.setHotkeyEnabled(enabled)
    }
    fun setVolumeHotkeyModifier(modifier: ModifierKey) {
        appSettingsRepository.setVolumeHotkeyModifier(modifier)
    }
    fun setVolumeHotkeyEnabled(enabled: Boolean) {
        appSettingsRepository.setVolumeHotkeyEnabled(enabled)
    }
    fun setBrightnessHotkeyEnabled(enabled: Boolean) {
        appSettingsRepository.setBrightnessHotkeyEnabled(enabled)
    }
    fun setBrightnessHotkeyModifier(modifier: ModifierKey) {
        appSettingsRepository.setBrightnessHotkeyModifier(modifier)
    }
    fun setVolumePair(pair: HotkeyButtonPair) {
        appSettingsRepository.setVolumePair(pair)
    }
    fun setBrightnessPair(pair: HotkeyButtonPair) {
        appSettingsRepository.setBrightnessPair(pair)
    }
    fun setQuickMenuHotkeyEnabled(enabled: Boolean) {
        appSettingsRepository.setQuickMenuHotkeyEnabled(enabled)
    }
    fun setQuickMenuHotkeyModifier(modifier: ModifierKey) {
        appSettingsRepository.setQuickMenuHotkeyModifier(modifier)
    }
    fun setQuickMenuKey(key: ActionKey) {
        appSettingsRepository.setQuickMenuKey(key)
    }
    fun setBrightnessAffectsSecondaryDisplay(enabled: Boolean) {
        appSettingsRepository.setBrightnessAffectsSecondaryDisplay(enabled)
    }
    fun clearHotkeyNormalizationMessage() {
        appSettingsRepository.clearHotkeyNormalizationNotices()
    }
    fun setSettingsTabNavigationButtons(buttons: SettingsTabNavigationButtons) {
        appSettingsRepository.setSettingsTabNavigationButtons(buttons)
    }
    fun setControllerPromptStyle(style: ControllerPromptStyle) {
        appSettingsRepository.setControllerPromptStyle(style)
    }
    fun setSwapFaceButtonPrompts(enabled: Boolean) {
        appSettingsRepository.setSwapFaceButtonPrompts(enabled)
    }
    fun setSupportPopupFrequency(frequency: SupportPopupFrequency) {
        appSettingsRepository.setSupportPopupFrequency(frequency)
    }
    /**
     * Decides from the stored frequency, the last-shown time, the current wall clock and the
     * device's default time zone, so the result can change when the zone changes.
     */
    fun shouldShowSupportPopup(trigger: SupportPopupTrigger): Boolean {
        return SupportPopupGate.shouldShowPopup(
            appSettingsRepository.supportPopupFrequency.value,
            appSettingsRepository.supportPopupLastShownAt.value,
            System.currentTimeMillis(),
            trigger,
            ZoneId.systemDefault()
        )
    }
    /**
     * Uses the same System.currentTimeMillis clock that shouldShowSupportPopup compares against.
     */
    fun markSupportPopupShown() {
        appSettingsRepository.setSupportPopupLastShownAt(System.currentTimeMillis())
    }
    fun refreshConsentInfo(activity: Activity) {
        // The coroutine holds the Activity until refreshConsentInfo returns. viewModelScope
        // cancels it when this ViewModel is cleared.
        viewModelScope.launch {
            consentManager.refreshConsentInfo(activity)
        }
    }
    fun showAdConsentOptions(activity: Activity) {
        consentManager.showPrivacyOptions(activity)
    }
    fun watchSupportAd(activity: Activity) {
        adManager.watchRewardedAd(activity)
    }
    fun preloadSupportAd(activity: Activity) {
        adManager.preloadRewardedAd(activity)
    }
    fun setOpenSettingsBinding(binding: LauncherButtonBinding) {
        appSettingsRepository.setOpenSettingsBinding(binding)
    }
    fun setOpenAppDrawerBinding(binding: LauncherButtonBinding?) {
        appSettingsRepository.setOpenAppDrawerBinding(binding)
    }
    fun setOpenVirtualScreenBinding(binding: LauncherButtonBinding?) {
        appSettingsRepository.setOpenVirtualScreenBinding(binding)
    }
    fun setOpenSearchBinding(binding: LauncherButtonBinding?) {
        appSettingsRepository.setOpenSearchBinding(binding)
    }
    fun setSearchShoulderChordEnabled(enabled: Boolean) {
        appSettingsRepository.setSearchShoulderChordEnabled(enabled)
    }
    fun checkForUpdates() {
        viewModelScope.launch {
            // Sets isChecking and clears any earlier error before the network call, so the UI
            // shows progress and no stale failure text during the request.
            _settingsUiState.update { currentState ->
                currentState.copy(
                    updateState = currentState.updateState.copy(
                        isChecking = true,
                        errorMessage = null
                    )
                )
            }
            // currentVersion is only ever set from BuildConfig.VERSION_NAME at construction, so
            // this is the installed build's version.
            val localVersion = _settingsUiState.value.updateState.currentVersion
            val result = updateRepository.fetchLatestRelease()
            // Both branches reset isChecking, so the flag cannot stay stuck after a completed
            // fetch. On failure, latestVersion, releaseNotes and downloadUrl keep their previous
            // values, and a generic message is used when the throwable has none.
            result.onSuccess { release ->
                val normalizedTag = release.tagName.trim()
                // Picks the first asset whose name ends in ".apk", ignoring case. Assets with a
                // null name are skipped. With no match, downloadUrl is null even when hasUpdate is
                // true.
                val apkAsset = release.assets.firstOrNull { asset ->
                    asset.name?.endsWith(".apk", ignoreCase = true) == true
                }
                val downloadUrl = apkAsset?.browserDownloadUrl
                val hasUpdate = isRemoteNewer(normalizedTag, localVersion)
                _settingsUiState.update { currentState ->
                    currentState.copy(
                        updateState = currentState.updateState.copy(
                            isChecking = false,
                            latestVersion = normalizedTag,
                            releaseNotes = release.body,
                            downloadUrl = downloadUrl,
                            updateAvailable = hasUpdate,
                            errorMessage = null
                        )
                    )
                }
            }.onFailure { throwable ->
                _settingsUiState.update { currentState ->
                    currentState.copy(
                        updateState = currentState.updateState.copy(
                            isChecking = false,
                            errorMessage = throwable.message ?: "Update check failed"
                        )
                    )
                }
            }
        }
    }

    /**
     * Compares as semantic versions when both strings parse. If either parse throws, it falls back
     * to plain lexicographic String comparison. Returns true only when remote is strictly greater,
     * so equal versions never report an update.
     */
    private fun isRemoteNewer(remote: String, local: String): Boolean {
        return try {
            val remoteVersion = SemanticVersion.parse(remote)
            val localVersion = SemanticVersion.parse(local)
            remoteVersion > localVersion
        } catch (_: Exception) {
            remote > local
        }
    }
    fun setGlobalPlatformBackgroundUri(uri: String?) {
        appSettingsRepository.setGlobalPlatformBackgroundUri(uri)
    }
    fun setUseGlobalBackgroundForAll(enabled: Boolean) {
        appSettingsRepository.setUseGlobalBackgroundForAll(enabled)
    }
    /**
     * Declared last, yet only methods read it, and they run after construction. An init block or
     * property initializer placed above this line would read it before it is assigned.
     */
    private val secondaryScreenPreferences = SecondaryScreenPreferences.getInstance(appContext)
}
