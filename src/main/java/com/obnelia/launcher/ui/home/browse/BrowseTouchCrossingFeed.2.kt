package com.obnelia.launcher.ui.home.browse

// Direction reversal dead zone, in content steps.
const val BROWSE_TOUCH_REVERSAL_DEAD_ZONE_STEPS = 0.25f
