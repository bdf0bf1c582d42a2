package com.obnelia.launcher.ui.home.quickoptions

/**
 * The sections of the Quick Options panel, in declaration order.
 */
enum class QuickOptionsSection {
    /**
     * Ordinals follow this order, so moving an entry shifts later ordinals.
     */
    Layout,
    Alignment,
    Content,
    Metadata,
    ActionBar,

    /** The Appearance tab. */
    Appearance,

    /** The Motion part of the Appearance tab, kept as its own section. */
    AppearanceMotion,
}
