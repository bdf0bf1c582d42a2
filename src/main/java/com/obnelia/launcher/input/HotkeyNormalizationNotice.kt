/*
 * Describes changes made while normalizing a hotkey config; PairRemapped records the group, the
 * modifier and the old and new pair.
 */
package com.obnelia.launcher.input

sealed interface HotkeyNormalizationNotice {

    /**
     * 某个 pair 因与其他 pair 重复，被重新映射为另一个 pair。
     */
    data class PairRemapped(
        val group: HotkeyGroup,
        val modifier: ModifierKey,
        val fromPair: HotkeyButtonPair,
        val toPair: HotkeyButtonPair
    ) : HotkeyNormalizationNotice
}
