/*
 * Holds a confirmation's texts and actions; confirmColor defaults to null and onCancel to a no-op.
 */
package com.obnelia.launcher.ui.home.gameoptions

import androidx.compose.ui.graphics.Color

data class GameOptionsConfirmationRequest(
    val title: String,
    val message: String,
    val confirmText: String,
    val confirmColor: Color? = null,
    val onConfirm: () -> Unit,
    val onCancel: () -> Unit = {},
)
