package com.obnelia.launcher.ui.home.settings.sections

/**
 * Represents a supporter tier with its name and member list.
 */
internal data class SupporterTier(val name: String, val supporters: List<String>)
