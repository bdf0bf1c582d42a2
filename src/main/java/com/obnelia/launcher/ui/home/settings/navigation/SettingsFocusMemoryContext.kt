/*
 * Bundles a focus scope with callbacks that record focused string node ids and choose a preferred
 * id from a set, plus auto-focus and entry-focus options.
 */
package com.obnelia.launcher.ui.home.settings.navigation

data class SettingsFocusMemoryContext(
    val scope: SettingsFocusScope,
    val onNodeFocused: (SettingsFocusScope, String) -> Unit,
    val preferredNodeForScope: (SettingsFocusScope, Set<String>) -> String?,
    val autoFocusEnabled: Boolean = true,
    val contentEntryFocus: SettingsContentEntryFocus? = null,
)
