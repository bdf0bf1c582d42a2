/*
 * Holds an emulator's display name, its package name and whether it is installed.
 */
package com.obnelia.launcher.ui.home

data class EmulatorApp(
    val name: String,
    val packageName: String,
    val installed: Boolean
)
