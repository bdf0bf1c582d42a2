package com.obnelia.launcher.ui.home.background

/**
 * The shapes a floating symbol can take.
 */
internal enum class SymbolType { Circle, Cross, Square, Triangle }
