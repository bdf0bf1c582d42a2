package com.obnelia.launcher.ui.home.settings.sections

/** Content type lambda for the platform list's indexed items; always null. */
class PlatformListContentTypeLambda(
    private val items: List<*>
) : (Int) -> Any? {
    /**
     * Both branches yield null, but the lookup still throws for an index outside items.
     */
    override fun invoke(index: Int): Any? = items[index]?.let { null }
}
