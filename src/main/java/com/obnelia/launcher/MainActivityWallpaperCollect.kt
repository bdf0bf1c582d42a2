package com.obnelia.launcher

// Never returns: the background style is a StateFlow that is collected until cancelled.
internal suspend fun MainActivity.collectBackgroundStyle() {
    // Cancel the calling coroutine to stop. The collector keeps a reference to this activity.
    appSettingsRepository.backgroundStyle.collect(MainActivityWallpaperCollector(activity = this))
}
