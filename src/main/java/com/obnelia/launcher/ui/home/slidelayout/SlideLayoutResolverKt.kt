@file:JvmName("SlideLayoutResolverKt")

package com.obnelia.launcher.ui.home.slidelayout

/** Logo and icon are the image foregrounds that make a fallback title redundant. */
val SlideWidgetType.isImageForeground: Boolean
    get() = this == SlideWidgetType.Logo || this == SlideWidgetType.Icon
