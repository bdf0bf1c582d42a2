/*
 * Defines the two swipe directions as enum values, Previous and Next.
 */
package com.obnelia.launcher.ui.home

enum class GamePlatformSwipeDirection {
    Previous,
    Next,
}
