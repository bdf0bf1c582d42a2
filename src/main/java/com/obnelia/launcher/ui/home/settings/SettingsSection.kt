/*
 * Enumerates the settings sections, each paired with the string resource naming it; entries
 * returns them in the order declared here.
 */
package com.obnelia.launcher.ui.home.settings

import androidx.annotation.StringRes
import com.obnelia.launcher.R

/**
 * The StringRes annotation lets lint flag any label argument that is not a string resource ID.
 */
enum class SettingsSection(@param:StringRes val labelResId: Int) {
    General(R.string.settings_section_general),
    Appearance(R.string.settings_section_appearance),
    Platforms(R.string.settings_section_platforms),
    Scraping(R.string.settings_section_scraping),
    RetroAchievements(R.string.settings_section_retroachievements),
    Audio(R.string.settings_section_audio),
    Overlays(R.string.settings_section_overlays),
    DualScreen(R.string.settings_section_dual_screen),
    Controls(R.string.settings_section_controls),
    NetworkTransfer(R.string.settings_section_network_transfer),
    Support(R.string.settings_section_support),
    System(R.string.settings_section_system),
}
