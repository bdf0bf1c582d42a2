/*
 * Singleton function that returns videoExtensionFor's extension for each given MIME type.
 */
package com.obnelia.launcher.managers

import com.obnelia.launcher.support.videoExtensionFor

internal object IntroVideoExtensionResolver : (String) -> String {
    override fun invoke(mimeType: String): String {
        return videoExtensionFor(mimeType)
    }
}
