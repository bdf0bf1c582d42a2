/*
 * Keeps an on/off flag for each sound event in the "audio_settings" preferences and mirrors the
 * flags in a StateFlow map. The map is filled at construction and on reload(). setSoundEnabled
 * writes the preference and publishes a new map at the same time.
 */
package com.obnelia.launcher.data.repositories

import android.content.Context
import com.obnelia.launcher.audio.SoundEvent
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@Singleton
class SoundSettingsRepository @Inject constructor(
    @ApplicationContext private val context: Context
) {
    /**
     * Opened lazily, but the init block's load touches it right away.
     */
    private val prefs by lazy { context.getSharedPreferences("audio_settings", Context.MODE_PRIVATE) }

    private val _enabledEvents = MutableStateFlow<Map<SoundEvent, Boolean>>(emptyMap())
    val enabledEvents: StateFlow<Map<SoundEvent, Boolean>> = _enabledEvents.asStateFlow()

    init {
        // Load the persisted state immediately.
        loadSettings()
    }

    /**
     * Re-reads settings from preferences and updates the exposed StateFlow.
     */
    fun reload() {
        loadSettings()
    }

    private fun loadSettings() {
        val settings = mutableMapOf<SoundEvent, Boolean>()
        SoundEvent.values.forEach { event ->
            val enabled = prefs.getBoolean(event.javaClass.simpleName, getDefaultEnabledState(event))
            settings[event] = enabled
        }
        _enabledEvents.value = settings
    }

    fun isSoundEnabled(event: SoundEvent): Boolean {
        // Falls back to the default only when the map has no entry for the event.
        return _enabledEvents.value[event] ?: getDefaultEnabledState(event)
    }

    fun setSoundEnabled(event: SoundEvent, enabled: Boolean) {
        prefs.edit().putBoolean(event.javaClass.simpleName, enabled).apply()
        // A fresh copy is needed because StateFlow skips values that are equal to the current one.
        // Mutating and reassigning the same map would not emit.
        val current = _enabledEvents.value.toMutableMap()
        current[event] = enabled
        _enabledEvents.value = current
    }

    private fun getDefaultEnabledState(event: SoundEvent): Boolean {
        // The when has no else branch, so adding a SoundEvent case fails to compile until it gets
        // a default here. Every current case defaults to true.
        return when (event) {
            SoundEvent.Navigation, SoundEvent.Select, SoundEvent.Back,
            SoundEvent.Settings, SoundEvent.Launch, SoundEvent.PlatformSwitch,
            SoundEvent.TabSwitch, SoundEvent.ScreenSwap, SoundEvent.GameNavigation,
            SoundEvent.PlatformEnter, SoundEvent.PlatformExit, SoundEvent.RandomGame -> true
        }
    }
}
