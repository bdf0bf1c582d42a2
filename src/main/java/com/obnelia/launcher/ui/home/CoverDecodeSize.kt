/*
 * Fixed Coil decode sizes in pixels for cover images, both at 2:3.
 */
package com.obnelia.launcher.ui.home

import coil.size.Size

object CoverDecodeSize {
    val Grid: Size = Size(250, 375)
    val Large: Size = Size(600, 900)
}
