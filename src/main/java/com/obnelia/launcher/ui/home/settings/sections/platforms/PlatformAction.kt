/*
 * The four platform actions that the focus rail links together.
 */
package com.obnelia.launcher.ui.home.settings.sections.platforms

internal enum class PlatformAction { Edit, Refresh, Visibility, Reorder }
