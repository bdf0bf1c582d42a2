package com.obnelia.launcher.ui.home.retroachievements

/** Lambda contentType bawaan yang selalu mengembalikan null. */
internal object CandidateNoContentType : Function1<Any?, Nothing?> {
    /**
     * With null returned, every item shares one content type for composition reuse.
     */
    override fun invoke(item: Any?): Nothing? = null
}
