package com.obnelia.launcher.ui.home.retroachievements

/** Lambda contentType per indeks: meneruskan item pada indeks tersebut ke [contentType]. */
internal class CandidateContentTypeLambda(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : Function1<Int, Any?> {
    /**
     * index must be below items.size, or items[index] throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
