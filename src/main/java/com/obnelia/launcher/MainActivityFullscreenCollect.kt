package com.obnelia.launcher

// Never returns: the fullscreen setting is a StateFlow that is collected until cancelled.
internal suspend fun MainActivity.collectFullscreenMode() {
    // Cancel the calling coroutine to stop. The collector keeps a reference to this activity.
    appSettingsRepository.fullscreenMode.collect(MainActivityFullscreenCollector(activity = this))
}
