package com.obnelia.launcher.data.retroachievements

/** HTTP error from the RetroAchievements API, with the raw body retained. */
class RaHttpException(
    val statusCode: Int,
    val raw: String? = null,
    message: String = "RetroAchievements API returned HTTP $statusCode",
) : RuntimeException(message)
