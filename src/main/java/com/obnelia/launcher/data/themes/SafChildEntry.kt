package com.obnelia.launcher.data.themes

/** One child artifact entry under a SAF folder-backed theme root. */
data class SafChildEntry(
    val documentId: String,
    val isDirectory: Boolean
)
