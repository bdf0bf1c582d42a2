package com.obnelia.launcher.data.entities

/**
 * Records how a game was linked; NONE marks an unlinked game.
 */
enum class LinkedVia {
    /** Matched via hash. */
    HASH,
    /** Matched via game name. */
    NAME,
    /** Manually matched by user. */
    MANUAL,
    /** Not linked. */
    NONE,
}
