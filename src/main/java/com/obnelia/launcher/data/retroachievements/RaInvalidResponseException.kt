package com.obnelia.launcher.data.retroachievements

/** Malformed or non-JSON response from RetroAchievements. */
class RaInvalidResponseException(
    message: String = "RetroAchievements returned a non-JSON response",
    cause: Throwable? = null,
) : RuntimeException(message, cause)
