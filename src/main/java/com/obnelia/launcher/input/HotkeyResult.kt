/*
 * The sealed outcome of one processKeyEvent call, which callers can match exhaustively. NotMatched
 * covers ignored events. Released comes only from a non-modifier key-up, while actions ended by a
 * modifier release arrive in ModifierReleased.releasedActions instead.
 */
package com.obnelia.launcher.input

/**
 * 快捷键处理结果。
 *
 * 这里特别区分 `ModifierPressed`、`Triggered`、`ModifierReleased`：
 * - `ModifierPressed`：只是开始持有某个修饰键
 * - `Triggered`：已经按住修饰键的情况下又按下了动作键，才真正执行快捷动作
 * - `ModifierReleased`：携带“本轮是否已用过快捷键”的信息，以及随之结束的快捷动作
 */
sealed class HotkeyResult {
    data object NotMatched : HotkeyResult()
    data class ModifierPressed(val modifier: ModifierKey) : HotkeyResult()
    data class ModifierReleased(
        val modifier: ModifierKey,
        val wasHotkeyUsed: Boolean,
        val releasedActions: List<HotkeyAction> = emptyList()
    ) : HotkeyResult()
    data class Triggered(val action: HotkeyAction) : HotkeyResult()
    data class Released(val action: HotkeyAction) : HotkeyResult()
}
