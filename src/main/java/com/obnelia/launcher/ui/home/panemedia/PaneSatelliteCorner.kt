/*
 * Names the two pane corners where a satellite layer can be anchored.
 */
package com.obnelia.launcher.ui.home.panemedia

enum class PaneSatelliteCorner { BottomLeft, TopRight }
