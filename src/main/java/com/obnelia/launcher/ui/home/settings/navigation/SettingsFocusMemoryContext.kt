package com.obnelia.launcher.ui.home.settings.navigation

data class SettingsFocusMemoryContext(
    internal val scope: SettingsFocusScope,
    internal val onNodeFocused: (SettingsFocusScope, String) -> Unit,
    internal val preferredNodeForScope: (SettingsFocusScope, Set<String>) -> String?,
    val autoFocusEnabled: Boolean = true,
    val contentEntryFocus: SettingsContentEntryFocus? = null,
)
