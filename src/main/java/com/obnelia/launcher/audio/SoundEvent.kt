package com.obnelia.launcher.audio

/** Sound event types for the launcher. */
sealed class SoundEvent {
    /** Navigation through UI elements (D-pad, scrolling). */
    data object Navigation : SoundEvent()

    /** Selecting/confirming an item. */
    data object Select : SoundEvent()

    /** Going back/cancelling. */
    data object Back : SoundEvent()

    /** Opening settings. */
    data object Settings : SoundEvent()

    /** Launching a game. */
    data object Launch : SoundEvent()

    /** Switching between platforms. */
    data object PlatformSwitch : SoundEvent()

    /** Switching between Platforms/Favorites/Games tabs. */
    data object TabSwitch : SoundEvent()

    /** Switching between display screens. */
    data object ScreenSwap : SoundEvent()

    /** Entering the Games screen from another top-level screen. */
    data object GameNavigation : SoundEvent()

    /** Opening a platform from the platform list into its scoped game list. */
    data object PlatformEnter : SoundEvent()

    /** Returning from a platform-scoped game list back to the platform list. */
    data object PlatformExit : SoundEvent()

    /** Selecting a random game. */
    data object RandomGame : SoundEvent()

    companion object {
        /**
         * Every new SoundEvent object must be added here by hand, or code iterating values misses
         * it. The list is built lazily so the objects are not read while SoundEvent is still
         * initializing.
         */
        val values: List<SoundEvent> by lazy {
            listOf(
                Navigation,
                Select,
                Back,
                Settings,
                Launch,
                PlatformSwitch,
                TabSwitch,
                ScreenSwap,
                GameNavigation,
                PlatformEnter,
                PlatformExit,
                RandomGame,
            )
        }
    }
}
