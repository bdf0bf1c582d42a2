@file:JvmName("PaneLogoDecodeSizeKt")

package com.obnelia.launcher.ui.home.panemedia

import coil.size.Size

import com.obnelia.launcher.ui.home.strategies.LogoWheelDecodeQuality
import com.obnelia.launcher.ui.home.strategies.LogoWheelLogic

/**
 * Logo decode target for this device — the shared logo-wheel decode policy ([LogoWheelLogic]) at
 * the configured quality scale, so the carousel wheel and this surface decode logos alike.
 */
internal fun paneLogoDecodeSize(density: Float): Size =
    LogoWheelLogic.logoWheelDecodeSize(density, LogoWheelDecodeQuality.scale)
