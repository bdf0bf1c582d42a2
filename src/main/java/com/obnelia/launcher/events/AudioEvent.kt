/*
 * Closed set of audio cues, one singleton object per cue, so any exhaustive `when` over AudioEvent
 * must handle all eleven cases.
 */
package com.obnelia.launcher.events

sealed class AudioEvent {
    data object Navigation : AudioEvent()
    data object Selection : AudioEvent()
    data object Back : AudioEvent()
    data object PlatformEnter : AudioEvent()
    data object PlatformExit : AudioEvent()
    data object PlatformSwitch : AudioEvent()
    data object RandomGame : AudioEvent()
    data object SettingsToggle : AudioEvent()
    data object GameNavigation : AudioEvent()
    data object GameLaunched : AudioEvent()
    data object ScreenSwap : AudioEvent()
}
