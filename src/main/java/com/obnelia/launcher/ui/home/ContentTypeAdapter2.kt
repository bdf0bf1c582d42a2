package com.obnelia.launcher.ui.home

/** 1-arg LazyGridScope content-type slot; every item has a null content type. */
private class ContentTypeAdapter2<T>(
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        // This read only enforces the index bound. The item value is discarded.
        items[i]
        return null
    }
}
