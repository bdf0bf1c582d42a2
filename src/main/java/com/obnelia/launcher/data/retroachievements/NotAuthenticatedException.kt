package com.obnelia.launcher.data.retroachievements

/** Thrown when RetroAchievements credentials are not configured. */
class NotAuthenticatedException(
    message: String = "RetroAchievements credentials not configured",
) : IllegalStateException(message)
