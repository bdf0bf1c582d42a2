package com.obnelia.launcher.data.retroachievements

/** RetroAchievements rate limit exceeded; [retryAfterSeconds] when known. */
class RaRateLimitException(
    val retryAfterSeconds: Int? = null,
    message: String = "RetroAchievements rate limit exceeded",
) : RuntimeException(message)
