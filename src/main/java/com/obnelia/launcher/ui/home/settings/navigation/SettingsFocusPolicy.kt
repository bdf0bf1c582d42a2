package com.obnelia.launcher.ui.home.settings.navigation

internal object SettingsFocusPolicy {
    /**
     * Picks the node that should receive focus for a scope. Falls back
     * deterministically to the FIRST available node when there is no remembered
     * id or the remembered id is no longer present.
     */
    fun preferredNode(
        rememberedNodeId: String?,
        availableNodeIds: Set<String>
    ): String? =
        when {
            // An empty set yields null, so no node is preferred.
            availableNodeIds.isEmpty() -> null
            // A blank id counts as missing. first() follows the set's iteration order: remembered
            // "b" with {"a", "c"} yields "a".
            rememberedNodeId == null || rememberedNodeId.isBlank() ||
                !availableNodeIds.contains(rememberedNodeId) ->
                availableNodeIds.first()
            else -> rememberedNodeId
        }

    /**
     * Gates the per-node preferred-node effect: only the preferred node takes
     * focus, only while auto-focus is enabled, and only until it has landed once.
     */
    fun shouldAutoFocusPreferredNode(
        isPreferredNode: Boolean,
        autoFocusEnabled: Boolean,
        alreadyLanded: Boolean
    ): Boolean = isPreferredNode && autoFocusEnabled && !alreadyLanded
}
