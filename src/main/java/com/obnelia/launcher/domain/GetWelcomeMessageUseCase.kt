package com.obnelia.launcher.domain

/**
 * Builds a welcome message.
 */
class GetWelcomeMessageUseCase {

    /** @return a welcome message in the form "Welcome to <appName>, <target>." */
    operator fun invoke(appName: String, target: String = "player"): String =
        "Welcome to $appName, $target."
}
