package com.obnelia.launcher.ui.home

/** Adapts a (index, source) key function to the 1-arg LazyGridScope key slot. */
private class KeyAdapter(
    private val key: (Int, OverlayCopySource) -> Any,
    private val items: List<OverlayCopySource>,
) : (Int) -> Any {
    /**
     * Compose requires every key returned here to be unique among the grid's items.
     */
    override fun invoke(i: Int): Any = key(i, items[i])
}
