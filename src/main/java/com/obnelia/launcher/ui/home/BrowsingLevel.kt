/*
 * Two browsing depths, Platforms and Games, with no behaviour of their own.
 */
package com.obnelia.launcher.ui.home

enum class BrowsingLevel {
    Platforms,
    Games,
}
