package com.obnelia.launcher.ui.home

public class ItemTypeLambda(
    private val items: List<Any>,
) : (Int) -> Any? {
    /**
     * Null content type puts every item in one shared reuse pool.
     */
    public override fun invoke(index: Int): Any? {
        // Items have no content type; the lookup still checks the index.
        items[index]
        return null
    }
}
