package com.obnelia.launcher.ui.home

// Default content type for list items: none.
object DefaultItemKey : (Any?) -> Any? {
    /**
     * Ignores the item, so every input, including null, yields null.
     */
    override fun invoke(item: Any?): Any? {
        return null
    }
}
