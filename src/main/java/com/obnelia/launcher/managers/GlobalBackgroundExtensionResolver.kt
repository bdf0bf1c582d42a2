/*
 * Passes each MIME type to manager.imageExtensionFor and returns that extension unchanged.
 */
package com.obnelia.launcher.managers

internal class GlobalBackgroundExtensionResolver(
    val manager: PlatformImageManager
) : (String) -> String {
    override fun invoke(mimeType: String): String {
        return manager.imageExtensionFor(mimeType)
    }
}
