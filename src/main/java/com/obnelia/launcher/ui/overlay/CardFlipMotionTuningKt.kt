@file:JvmName("CardFlipMotionTuningKt")

package com.obnelia.launcher.ui.overlay

/** Card flip duration taken from the active tuning spec. */
internal val CARD_FLIP_DURATION_MS: Int get() = CardFlipTuning.ACTIVE.durationMs
