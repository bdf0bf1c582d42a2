/*
 * Two alignment choices, Start and End, for a gamepad dropdown.
 */
package com.obnelia.launcher.ui.home

enum class GamepadDropdownAlignment { Start, End }
