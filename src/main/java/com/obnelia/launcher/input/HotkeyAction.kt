package com.obnelia.launcher.input

enum class HotkeyAction {
    VolumeUp,
    VolumeDown,
    BrightnessUp,
    BrightnessDown,
    OpenQuickMenu;

    /**
     * Only OpenQuickMenu fires once per press and is not repeated while held.
     */
    fun isTapAction(): Boolean = this == OpenQuickMenu
}
