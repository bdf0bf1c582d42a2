package com.obnelia.launcher.ui.home

internal enum class PlatformGridCardShape { Landscape, Square, Vertical }
