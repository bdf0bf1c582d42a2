/*
 * Declares a plain three-constant enum with no properties or methods.
 */
package com.obnelia.launcher.ui.home

enum class OutlineViewMode { List, Grid, Carousel }
