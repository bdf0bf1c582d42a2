package com.obnelia.launcher.ui.home.slidelayout.editor

/** One line of the hint bar as data: the [key] and its [action]. */
data class EditorHint(val key: EditorHintKey, val action: EditorHintAction)
