/*
 * Describes one quick-options row; unless overridden, it is enabled, Primary-accented, has no hint
 * and uses the Standard layout.
 */
package com.obnelia.launcher.ui.home.quickoptions

import androidx.compose.ui.graphics.vector.ImageVector

data class QuickOptionRowSpec(
    val label: String,
    val icon: ImageVector,
    val control: QuickOptionControl,
    val accent: QuickOptionAccent = QuickOptionAccent.Primary,
    val enabled: Boolean = true,
    val hint: String? = null,
    val layout: QuickOptionRowLayout = QuickOptionRowLayout.Standard,
)
