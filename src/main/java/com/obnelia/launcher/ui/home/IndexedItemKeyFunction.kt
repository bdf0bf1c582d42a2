package com.obnelia.launcher.ui.home

/**
 * Function1 that returns indexed item keys based on key lambda and items list.
 */
class IndexedItemKeyFunction(
    private val key: (index: Int, item: Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    /**
     * An index outside items throws IndexOutOfBoundsException instead of yielding a key.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
