/*
 * Sorts sound events into four categories, each holding string resources for its title and
 * description plus the events it covers, so audio settings can be listed per category.
 */
package com.obnelia.launcher.ui.home.settings.sections

import androidx.annotation.StringRes
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundEvent

enum class SoundCategory(@param:StringRes val titleRes: Int, @param:StringRes val descriptionRes: Int, val events: List<SoundEvent>) {
    Navigation(R.string.settings_audio_category_navigation, R.string.settings_audio_category_navigation_desc, listOf(SoundEvent.PlatformSwitch, SoundEvent.TabSwitch, SoundEvent.ScreenSwap, SoundEvent.GameNavigation, SoundEvent.Navigation)),
    Confirm(R.string.settings_audio_category_confirm, R.string.settings_audio_category_confirm_desc, listOf(SoundEvent.Select, SoundEvent.PlatformEnter, SoundEvent.Settings)),
    Cancel(R.string.settings_audio_category_cancel, R.string.settings_audio_category_cancel_desc, listOf(SoundEvent.Back, SoundEvent.PlatformExit)),
    Special(R.string.settings_audio_category_special, R.string.settings_audio_category_special_desc, listOf(SoundEvent.Launch, SoundEvent.RandomGame)),
}
