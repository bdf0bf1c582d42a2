/*
 * Turns hotkey normalization notices into one localized message, with one line per notice, or null
 * when there are none. Each notice is formatted from a string resource filled with a localized
 * group label and the display names of its modifier and target pair.
 */
package com.obnelia.launcher.ui.home.viewmodels

import android.content.Context
import com.obnelia.launcher.R
import com.obnelia.launcher.input.HotkeyGroup
import com.obnelia.launcher.input.HotkeyNormalizationNotice

class HotkeyNormalizationMessageFormatter(private val context: Context) {

    fun format(notices: List<HotkeyNormalizationNotice>): String? {
        if (notices.isEmpty()) return null
        // Notices are joined with newlines in list order. The when covers the single notice kind
        // handled here.
        return notices.joinToString(separator = "\n") { notice ->
            when (notice) {
                is HotkeyNormalizationNotice.PairRemapped ->
                    context.getString(
                        R.string.settings_controls_hotkey_notice_pair_remapped,
                        hotkeyGroupLabel(notice.group),
                        notice.modifier.displayName,
                        notice.toPair.displayName,
                    )
            }
        }
    }

    /**
     * Maps each hotkey group to its label resource and resolves it through the stored Context, so
     * the label follows the current locale.
     */
    private fun hotkeyGroupLabel(group: HotkeyGroup): String {
        val resId = when (group) {
            HotkeyGroup.Volume -> R.string.settings_controls_hotkey_group_volume
            HotkeyGroup.Brightness -> R.string.settings_controls_hotkey_group_brightness
        }
        return context.getString(resId)
    }
}
