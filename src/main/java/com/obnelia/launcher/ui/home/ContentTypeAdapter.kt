package com.obnelia.launcher.ui.home

/** 1-arg LazyGridScope content-type slot; every source has a null content type. */
private class ContentTypeAdapter(
    private val items: List<OverlayCopySource>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        // The lookup still throws for an out-of-range index before returning null.
        items[i]
        return null
    }
}
