package com.obnelia.launcher.ui.home.slidelayout.editor

/** An input-hint chip's look. */
data class EditorChipStyle(val filled: Boolean, val ringed: Boolean)
