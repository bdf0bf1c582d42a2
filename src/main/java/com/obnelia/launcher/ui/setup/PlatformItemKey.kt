/*
 * Adapts a key function over items into an index-only key lookup.
 */
package com.obnelia.launcher.ui.setup

fun PlatformItemKey(key: (Int, Any?) -> Any, items: List<Any?>): (Int) -> Any {
    return { index ->
        key(index, items[index])
    }
}
