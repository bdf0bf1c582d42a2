package com.obnelia.launcher.ui.home

import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput

/**
 * Swallows every pointer event that reaches this element, so nothing beneath a blocking layer
 * (such as the black pre-launch backdrop) reacts to touches.
 */
fun Modifier.consumeAllPointerInput(): Modifier =
    pointerInput(Unit) {
        awaitPointerEventScope {
            while (true) {
                awaitPointerEvent().changes.forEach { it.consume() }
            }
        }
    }
