/*
 * Four edge values, with Start and End beside Top and Bottom.
 */
package com.obnelia.launcher.ui.components

enum class SlideEdge { Top, Bottom, Start, End }
