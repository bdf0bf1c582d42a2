/*
 * Two display modes: the base set only, or the selected set.
 */
package com.obnelia.launcher.data.entities

enum class RaSetDisplayMode {

    BASE_ONLY,

    SELECTED_SET,
}
