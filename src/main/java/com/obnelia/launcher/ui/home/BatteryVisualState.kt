/*
 * Lists three visual states, and a value is exactly one of Normal, Charging or Low.
 */
package com.obnelia.launcher.ui.home

enum class BatteryVisualState {
    Normal,
    Charging,
    Low
}
