package com.obnelia.launcher.ui.designsystem.adaptive

/**
 * Result of [quickOptionsColumnLayoutFor]: whether quick options render as one
 * column or two side-by-side columns.
 */
enum class QuickOptionsColumnLayout {
    /**
     * Chosen for any width below the QuickOptionsTwoColumns threshold, 540dp.
     */
    OneColumn,
    TwoColumns,
}
