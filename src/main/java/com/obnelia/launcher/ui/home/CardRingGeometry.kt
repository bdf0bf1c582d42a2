/*
 * Chooses the size a card ring is traced against, preferring the measured size over the predicted
 * one only when it passes every check.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.ui.unit.IntSize

internal fun resolveCardRingTargetSize(
    measured: IntSize,
    expectedAspectRatio: Float,
    predicted: IntSize,
): IntSize =
    if (
        isTraceableRingTarget(predicted) &&
            isTraceableRingTarget(measured) &&
            resolveOutlineTargetSize(measured, expectedAspectRatio) == measured
    ) {
        // 仅当预测尺寸与测量尺寸均有效，且测量尺寸符合预期宽高比时才使用测量尺寸。
        measured
    } else {
        // If resolveOutlineTargetSize returns anything other than measured, the aspect check fails
        // and predicted is used.
        predicted
    }
