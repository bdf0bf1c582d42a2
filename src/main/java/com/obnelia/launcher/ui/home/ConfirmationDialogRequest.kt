/*
 * Describes one confirmation dialog: its texts, labels and flags, plus the onConfirm action.
 */
package com.obnelia.launcher.ui.home

data class ConfirmationDialogRequest(
    val title: String,
    val message: String,
    val secondaryMessage: String? = null,
    val confirmLabel: String,
    val cancelLabel: String,
    val destructive: Boolean = false,
    val showControllerHints: Boolean = true,
    val onConfirm: () -> Unit,
)
