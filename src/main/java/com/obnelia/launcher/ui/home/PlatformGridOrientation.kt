/*
 * Gives the two axes along which the platform grid can run.
 */
package com.obnelia.launcher.ui.home

enum class PlatformGridOrientation { Vertical, Horizontal }
