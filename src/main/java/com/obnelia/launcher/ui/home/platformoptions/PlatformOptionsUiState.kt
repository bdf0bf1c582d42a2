package com.obnelia.launcher.ui.home.platformoptions

import com.obnelia.launcher.data.models.DisplayPreference
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.ui.home.EmulatorOption

// ── State model ───────────────────────────────────────────────────────────────

data class PlatformOptionsUiState(
    val platform: PlatformWithDetails,
    val backgroundUri: String? = null,
    val logoUri: String? = null,
    // Platform icon URI.
    val iconUri: String? = null,
    // Per-slot info for the background, logo and icon slots.
    val backgroundSlot: MediaSlotInfo = MediaSlotInfo(),
    val logoSlot: MediaSlotInfo = MediaSlotInfo(),
    val iconSlot: MediaSlotInfo = MediaSlotInfo(),
    val availableEmulators: List<EmulatorOption> = emptyList(),
    // null when no emulator is selected for this platform.
    val selectedEmulatorUniqueId: String? = null,
    // null when no display preference is set for this platform.
    val displayPreference: DisplayPreference? = null,
    // Whether the device reports dual screens.
    val isDualScreenAvailable: Boolean = false,
    // True for a system platform row.
    val isSystemPlatform: Boolean = false,
)
