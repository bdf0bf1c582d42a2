/*
 * Names the hotkey groups that normalization notices refer to.
 */
package com.obnelia.launcher.input

enum class HotkeyGroup {
    Volume,
    Brightness
}
