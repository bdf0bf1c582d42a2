package com.obnelia.launcher.ui.setup

fun PlatformItemType(items: List<Any?>): (Int) -> Any? {
    return { index ->
        // Items carry no content type; the lookup still checks the index.
        items[index]
        // Null for every index; an out-of-range index throws first.
        null
    }
}
