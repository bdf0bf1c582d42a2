/*
 * Lists controller prompt styles, each with a string resource for its display name.
 */
package com.obnelia.launcher.input

import androidx.annotation.StringRes
import com.obnelia.launcher.R

enum class ControllerPromptStyle(
    @param:StringRes val displayNameResId: Int,
) {
    ABXY(R.string.controller_prompt_style_abxy),
    PS(R.string.controller_prompt_style_ps);

    companion object {
        /**
         * PlayStation, XboxAndroid and Nintendo are mapped by hand; any other string must match an
         * entry name exactly, and null or unknown names give ABXY.
         */
        fun fromName(name: String?): ControllerPromptStyle = when (name) {
            "PlayStation" -> PS
            "XboxAndroid", "Nintendo" -> ABXY
            else -> entries.firstOrNull { it.name == name } ?: ABXY
        }
    }
}
