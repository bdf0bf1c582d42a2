package com.obnelia.launcher.ui.home.background

/**
 * Private, so only code in this file can use it.
 */
private enum class SymbolType { Circle, Cross, Square, Triangle }
