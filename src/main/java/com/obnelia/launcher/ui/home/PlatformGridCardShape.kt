/*
 * Lists the three card shapes a platform grid can use.
 */
package com.obnelia.launcher.ui.home

enum class PlatformGridCardShape { Landscape, Square, Vertical }
