/*
 * Pairs three media toggles and a priority list with one change callback each, so a section can
 * show the values and report edits upward.
 */
package com.obnelia.launcher.ui.home.settings.sections

data class BackgroundMediaConfig(
    val useScreenshot: Boolean,
    val useFanart: Boolean,
    val useVideo: Boolean,
    val priority: List<String>,
    val onUseScreenshotChanged: (Boolean) -> Unit,
    val onUseFanartChanged: (Boolean) -> Unit,
    val onUseVideoChanged: (Boolean) -> Unit,
    val onPriorityChanged: (List<String>) -> Unit
)
