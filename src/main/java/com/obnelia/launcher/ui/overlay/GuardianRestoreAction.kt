/*
 * Three restore choices for the guardian: none, restore at once, or restore after a touch.
 */
package com.obnelia.launcher.ui.overlay

enum class GuardianRestoreAction { NONE, RESTORE, RESTORE_AFTER_TOUCH }
