/*
 * Draws a fixed-colour rounded box as a placeholder; its size and position come wholly from the
 * caller's modifier.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Muted, translucent rounded placeholder slot.
 */
@Composable
fun LoadingSlate(modifier: Modifier) {
    // Clipping before the background keeps the fill inside the rounded corners.
    Box(
        modifier
            .clip(RoundedCornerShape(LoadingSlateCornerRadius))
            .background(Color(0x4D1F2933)),
    )
}

private val LoadingSlateCornerRadius = 10.dp
