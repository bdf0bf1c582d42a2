package com.obnelia.launcher.ui.home.settings

/** One tab in the Settings pane's tab strip: its label, selection state and click handler. */
internal data class SettingsTab(
    val label: String,
    val selected: Boolean,
    val onClick: () -> Unit,
)
