/*
 * Sets a user-supplied font as the app font, but only after caching its file succeeds.
 */
package com.obnelia.launcher.ui.home.viewmodels

import android.net.Uri

import com.obnelia.launcher.ui.theme.AppFont
import com.obnelia.launcher.ui.theme.cacheCustomFont

internal suspend fun SettingsViewModel.setCustomFontWork(uri: Uri, fontName: String) {
    val uriString = uri.toString()
    // Cache the font first
    val saveSuccess = cacheCustomFont(uriString, appContext)
    
    // If caching fails, the font setting stays unchanged and nothing is reported to the caller.
    if (saveSuccess) {
        // Then save the setting
        val customFont = AppFont.Custom(
            uri = uriString,
            fontName = fontName
        )
        appSettingsRepository.setAppFont(customFont)
    }
}
