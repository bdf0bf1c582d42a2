/*
 * The axis along which an element kind's Start/Center/End alignment is applied.
 */
package com.obnelia.launcher.ui.home.slidelayout

enum class SlideAlignAxis { Horizontal, Vertical }
