package com.obnelia.launcher.ui.home.browse

/** Where a target came from. */
enum class TargetSource {
    /** One discrete step input. */
    Step,
    /** A touch input. */
    Touch,
    /** A multi-row jump. */
    Jump,
    /** A change from outside the browse input. */
    External,
    /** Screen (re-)entry. */
    ScreenEntry,
    /** A platform switch. */
    PlatformSwitch,
}
