package com.obnelia.launcher.domain.theme

/**
 * A credit entry for a theme asset. The `asset` names the theme subfolder/file the credit
 * refers to.
 */
data class ThemeCredit(val asset: String?, val author: String?, val url: String?)
