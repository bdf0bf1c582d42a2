package com.obnelia.launcher.ui.home

/**
 * The sections the app drawer can show. Each section's header and first entry are addressable
 * for focus through [AppDrawerSectionFocusHandle].
 */
enum class AppDrawerSection {
    /**
     * Ordinals follow this declaration order, so reordering entries changes them.
     */
    Pinned,
    Emulators,
    Games,
    Shortcuts,
    AllApps,
}
