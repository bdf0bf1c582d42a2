/*
 * Lists the accent styles a user can pick, each with a label string resource, and turns stored
 * names back into a style.
 */
package com.obnelia.launcher.ui.theme

import androidx.annotation.StringRes

import com.obnelia.launcher.R

/** Optional user-selected visual style. */
enum class AccentStyle(@StringRes val labelRes: Int) {
    Classic(R.string.accent_style_classic),
    Retro(R.string.accent_style_retro);

    companion object {
        fun supportedValues(
            sdkInt: Int = android.os.Build.VERSION.SDK_INT,
        ): List<AccentStyle> = entries.toList()

        fun fromStorageValue(
            rawValue: String?,
            sdkInt: Int = android.os.Build.VERSION.SDK_INT,
        ): AccentStyle {
            // Exact, case-sensitive name match; null or unknown values fall back to Classic.
            val requested = entries.firstOrNull { it.name == rawValue }
            return requested ?: Classic
        }
    }
}
