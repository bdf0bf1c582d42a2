/*
 * Lists the failure reasons that BackgroundAudioSaveResult.Error carries.
 */
package com.obnelia.launcher.audio

enum class BackgroundAudioError {
    AssetsFolderMissing,
    FileTooLarge,
    ReadFailed,
    WriteFailed
}
