/*
 * Lists four face-button symbols, each with a string resource giving its content description.
 */
package com.obnelia.launcher.input

import androidx.annotation.StringRes
import com.obnelia.launcher.R

enum class ControllerPromptSymbol(
    @param:StringRes val contentDescriptionResId: Int,
) {
    PsCross(R.string.controller_prompt_ps_cross),
    PsCircle(R.string.controller_prompt_ps_circle),
    PsSquare(R.string.controller_prompt_ps_square),
    PsTriangle(R.string.controller_prompt_ps_triangle),
}
