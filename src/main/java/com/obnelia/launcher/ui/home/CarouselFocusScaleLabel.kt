package com.obnelia.launcher.ui.home

import java.util.Locale

// 焦点缩放标签显示的小数位数
private const val CAROUSEL_FOCUS_SCALE_DECIMALS = 1

/**
 * 按当前区域设置将 [scale] 格式化为保留一位小数的标签。
 */
internal fun carouselFocusScaleLabel(scale: Float): String =
    "%.${CAROUSEL_FOCUS_SCALE_DECIMALS}f".format(Locale.getDefault(), scale)
