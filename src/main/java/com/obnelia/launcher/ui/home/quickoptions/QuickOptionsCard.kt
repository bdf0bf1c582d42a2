/*
 * Groups the row specs shown under one quick-options section.
 */
package com.obnelia.launcher.ui.home.quickoptions

data class QuickOptionsCard(
    val section: QuickOptionsSection,
    val rows: List<QuickOptionRowSpec>,
)
