package com.obnelia.launcher.ui.home

internal enum class PlatformGridOrientation { Vertical, Horizontal }
