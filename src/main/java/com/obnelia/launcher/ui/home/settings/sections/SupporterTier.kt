package com.obnelia.launcher.ui.home.settings.sections

/**
 * Represents a supporter tier with its name and member list.
 */
private data class SupporterTier(val name: String, val supporters: List<String>)
