package com.obnelia.launcher.data.entities

/**
 * Platform-qualified game identity. Two games are the same only when
 * both `romId` and `platformId` match.
 */
data class GameReference(val romId: String, val platformId: String)
