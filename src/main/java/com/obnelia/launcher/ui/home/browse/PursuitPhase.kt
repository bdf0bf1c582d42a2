package com.obnelia.launcher.ui.home.browse

/** Where the live-pursuit chase is: nowhere, mid-chase, or settling. */
enum class PursuitPhase { Idle, Pursuing, Settling }
