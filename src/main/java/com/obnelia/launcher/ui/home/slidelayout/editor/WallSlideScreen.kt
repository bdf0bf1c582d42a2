/*
 * Two choices of screen: this window or another display.
 */
package com.obnelia.launcher.ui.home.slidelayout.editor

enum class WallSlideScreen { ThisWindow, OtherDisplay }
