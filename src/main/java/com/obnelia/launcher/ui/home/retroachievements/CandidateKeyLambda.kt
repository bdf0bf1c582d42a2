package com.obnelia.launcher.ui.home.retroachievements

/** Lambda key per indeks: meneruskan item pada indeks tersebut ke [key]. */
internal class CandidateKeyLambda(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : Function1<Int, Any> {
    /**
     * The key comes from the item, not its position, so it survives reordering.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
