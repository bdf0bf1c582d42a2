package com.obnelia.launcher.ui.home.settings.sections

/**
 * Item key lambda for the platform list's indexed items.
 */
class PlatformListKeyLambda<T>(
    private val key: (index: Int, item: T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    /**
     * items[index] throws for an index outside items.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
