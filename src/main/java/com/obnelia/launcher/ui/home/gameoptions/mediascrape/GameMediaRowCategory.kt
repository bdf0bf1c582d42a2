/*
 * The categories that candidates and rows are grouped by. A candidate defaults to PRIMARY.
 */
package com.obnelia.launcher.ui.home.gameoptions.mediascrape

enum class GameMediaRowCategory { PRIMARY, BOX_3D, PHYSICAL_MEDIA, MIX, HERO, BANNER }
