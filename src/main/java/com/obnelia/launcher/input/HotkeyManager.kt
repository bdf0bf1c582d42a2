/*
 * Turns a stream of gamepad key-down and key-up events into hotkey results by keeping three pieces
 * of mutable state: the keys held now, the actions fired and not yet ended, and a used flag for
 * each modifier held. processKeyEvent routes a key-down to either starting a modifier session or
 * checkForTriggeredAction, and a key-up to either collectReleasedActions or
 * checkForReleasedAction. The config is read from the StateFlow on every event, so a new config
 * applies from the next event. updateConfig leaves the key state as it is, so reset is what clears
 * it.
 */
package com.obnelia.launcher.input

import android.view.KeyEvent
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 快捷键管理器。
 *
 * 该管理器将游戏内快捷键视为“修饰键状态”，而不是传统的“主键 + 修饰键”组合键：
 * - 按下任意已配置的修饰键时，只记录修饰键状态
 * - 只有在“修饰键持续按住期间”同时按下某个动作键时，才触发快捷动作
 * - 松开修饰键时，会告知本轮按住修饰键的过程中是否使用过快捷键
 *
 * 大致工作流程：
 * 1. 配置变更后，通过 [processKeyEvent] 持续喂入按键事件
 * 2. 按下配置修饰键时，返回 [HotkeyResult.ModifierPressed]
 * 3. 在本轮修饰键会话中按下动作键时，返回 [HotkeyResult.Triggered]
 * 4. 动作键释放时，返回 [HotkeyResult.Released]
 * 5. 修饰键释放时，根据本轮是否使用过快捷键返回 [HotkeyResult.ModifierReleased]
 */
class HotkeyManager {

    private val _config = MutableStateFlow(HotkeyConfig())
    val config: StateFlow<HotkeyConfig> = _config.asStateFlow()

    /**
     * Holds the canonical codes that processKeyEvent added, while isModifierPressed and the
     * binding checks look up modifier and action keyCode values directly.
     */
    private val pressedKeys = mutableSetOf<Int>()
    private val activeActions = mutableSetOf<HotkeyAction>()

    /**
     * 标记某个已按下的修饰键在本轮会话中是否已经成功触发过快捷动作。
     *
     * 例如 `L1+Start` 设置暂停时：
     * - 若按下 L1 后又按 Start，松开 L1 时标记为已使用
     * - 若按下 L1 后直接松开，则标记为未使用
     */
    private val modifierHotkeyUsed = mutableMapOf<ModifierKey, Boolean>()

    fun updateConfig(config: HotkeyConfig) {
        _config.value = config
    }

    /**
     * 处理一次按键事件。
     *
     * 这里的处理顺序很关键：
     * - 按下的键若是本轮尚未记录的配置修饰键，只记录修饰键状态
     * - 否则检查是否触发了快捷动作；触发后，当前按住的配置修饰键都标记为本轮已使用
     * - 松开修饰键时，返回本轮是否使用过快捷键，以及随之结束的快捷动作
     */
    fun processKeyEvent(keyCode: Int, action: Int): HotkeyResult {
        // Both storing a key and matching it against a modifier use the same canonical form, and
        // isConfiguredModifier normalizes the same way.
        val normalizedKeyCode = ModifierKey.canonicalKeyCode(keyCode)
        val config = _config.value
        // While disabled, no state is touched, so a key pressed during that time is never put into
        // pressedKeys.
        if (!config.enabled) return HotkeyResult.NotMatched

        val activeModifiers = config.configuredModifiers

        return when (action) {
            KeyEvent.ACTION_DOWN -> {
                // The key is added before any matching, so checkForTriggeredAction sees the key
                // that was just pressed.
                pressedKeys.add(normalizedKeyCode)

                // 新按下的就是某个配置修饰键：记录状态即可。
                val pressedModifier = activeModifiers.firstOrNull { it.keyCode == normalizedKeyCode }
                // Only the first down of a modifier opens a session. Example: L1 down returns
                // ModifierPressed(L1) with used=false. A repeated L1 down falls through to the
                // trigger check, and with Start also held that returns Triggered once.
                if (pressedModifier != null && pressedModifier !in modifierHotkeyUsed) {
                    modifierHotkeyUsed[pressedModifier] = false
                    HotkeyResult.ModifierPressed(pressedModifier)
                } else {
                    val triggeredResult = checkForTriggeredAction(config)
                    if (triggeredResult is HotkeyResult.Triggered) {
                        // Every configured modifier held at this moment is marked as used, not
                        // only the modifier of the binding that fired.
                        activeModifiers
                            .filter { pressedKeys.contains(it.keyCode) }
                            .forEach { modifierHotkeyUsed[it] = true }
                    }
                    triggeredResult
                }
            }

            KeyEvent.ACTION_UP -> {
                pressedKeys.remove(normalizedKeyCode)

                val releasedModifier = activeModifiers.firstOrNull { it.keyCode == normalizedKeyCode }
                if (releasedModifier != null) {
                    // Removing the entry ends the session. A modifier with no entry, for example
                    // one pressed while disabled or before reset, reports false.
                    val wasHotkeyUsed = modifierHotkeyUsed.remove(releasedModifier) ?: false
                    // This runs after the key has left pressedKeys, so actions bound to the
                    // released modifier count as ended.
                    val releasedActions = collectReleasedActions(config)
                    HotkeyResult.ModifierReleased(
                        modifier = releasedModifier,
                        wasHotkeyUsed = wasHotkeyUsed,
                        releasedActions = releasedActions
                    )
                } else {
                    // This reports at most one Released per event, taking the first matching
                    // binding in config order.
                    checkForReleasedAction(config)
                }
            }

            else -> HotkeyResult.NotMatched
        }
    }

    /**
     * 检查特定修饰键当前是否按下。
     */
    fun isModifierPressed(modifier: ModifierKey): Boolean {
        return modifier != ModifierKey.None && pressedKeys.contains(modifier.keyCode)
    }

    /**
     * 检查当前是否按住了任意已配置修饰键。
     */
    fun isAnyConfiguredModifierPressed(): Boolean {
        return _config.value.configuredModifiers.any { isModifierPressed(it) }
    }

    /**
     * 判断给定 keyCode 是否是当前已配置的修饰键之一。
     */
    fun isConfiguredModifier(keyCode: Int): Boolean {
        val normalizedKeyCode = ModifierKey.canonicalKeyCode(keyCode)
        return _config.value.configuredModifiers.any { it.keyCode == normalizedKeyCode }
    }

    /**
     * 重置按键状态。
     */
    fun reset() {
        pressedKeys.clear()
        // All three collections are cleared together, so no used flag or active action is left
        // over for the next session.
        activeActions.clear()
        modifierHotkeyUsed.clear()
    }

    /**
     * 检查按键后是否匹配了新的快捷键。
     *
     * 这里需要同时满足：
     * 1. 当前修饰键必须按住
     * 2. 动作键必须处于按下状态
     * 3. 该动作尚未处于激活状态
     */
    private fun checkForTriggeredAction(config: HotkeyConfig): HotkeyResult {
        // Bindings are checked in config order and the first match returns, so one key-down fires
        // at most one action.
        for (binding in config.allEnabledBindings) {
            val modifierPressed = isModifierPressed(binding.modifier)
            val actionKeyPressed = pressedKeys.contains(binding.actionKey.keyCode)

            // The activeActions check keeps a repeated key-down from firing an action that is
            // still held again.
            if (modifierPressed && actionKeyPressed && binding.action !in activeActions) {
                activeActions.add(binding.action)
                return HotkeyResult.Triggered(binding.action)
            }
        }
        return HotkeyResult.NotMatched
    }

    /**
     * 检查快捷键是否已经因修饰键或动作键松开而结束。
     */
    private fun checkForReleasedAction(config: HotkeyConfig): HotkeyResult {
        for (binding in config.allEnabledBindings) {
            if (binding.action in activeActions) {
                val modifierPressed = pressedKeys.contains(binding.modifier.keyCode)
                val actionKeyPressed = pressedKeys.contains(binding.actionKey.keyCode)

                if (!modifierPressed || !actionKeyPressed) {
                    activeActions.remove(binding.action)
                    return HotkeyResult.Released(binding.action)
                }
            }
        }
        return HotkeyResult.NotMatched
    }

    /**
     * 在修饰键松开时，统一补发仍未结束的快捷动作释放事件。
     */
    private fun collectReleasedActions(config: HotkeyConfig): List<HotkeyAction> {
        val releasedActions = mutableListOf<HotkeyAction>()
        for (binding in config.allEnabledBindings) {
            // Only the modifier is checked here. An action whose action key is still held also
            // ends when its modifier is released.
            if (binding.action in activeActions && !pressedKeys.contains(binding.modifier.keyCode)) {
                activeActions.remove(binding.action)
                releasedActions.add(binding.action)
            }
        }
        return releasedActions
    }

    /**
     * 返回动作当前是否处于会话激活状态。
     */
    fun isActionActive(action: HotkeyAction): Boolean {
        return action in activeActions
    }
}
