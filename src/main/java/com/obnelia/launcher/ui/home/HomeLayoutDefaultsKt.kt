/*
 * Answers whether a screen counts as compact, either from raw dp width and height or from a
 * Configuration, by taking the matching adaptive screen size class.
 */
@file:JvmName("HomeLayoutDefaultsKt")

package com.obnelia.launcher.ui.home

import android.content.res.Configuration
import com.obnelia.launcher.ui.designsystem.adaptive.screenSizeClass
import com.obnelia.launcher.ui.designsystem.adaptive.screenSizeClassFor

fun isCompactScreenDiagonal(widthDp: Int, heightDp: Int): Boolean =
    screenSizeClassFor(widthDp, heightDp).isCompact

fun Configuration.isCompactScreen(): Boolean =
    screenSizeClass().isCompact
