/*
 * Exposes manager.imageExtensionFor as a String-to-String function mapping MIME type to extension.
 */
package com.obnelia.launcher.managers

internal class CustomWallpaperExtensionResolver(
    val manager: PlatformImageManager
) : (String) -> String {
    override fun invoke(mimeType: String): String {
        return manager.imageExtensionFor(mimeType)
    }
}
