/*
 * Orders hash-index candidates so those whose title hints classify as BASE come first, and treats
 * every non-BASE pair as equal.
 */
package com.obnelia.launcher.domain.usecase.retroachievements

import com.obnelia.launcher.data.entities.RaHashIndexEntry
import com.obnelia.launcher.data.entities.RaSetType

/**
 * Ranks hash-index candidates whose title classifies as BASE before all others.
 */
class PrimaryMatchBaseFirstComparator : Comparator<RaHashIndexEntry> {
    override fun compare(a: RaHashIndexEntry, b: RaHashIndexEntry): Int {
        // With a null parentGameId, any title without a bracketed set marker classifies as BASE.
        val aIsBase = RaSetClassifier.classify(a.titleHint, parentGameId = null).type == RaSetType.BASE
        val bIsBase = RaSetClassifier.classify(b.titleHint, parentGameId = null).type == RaSetType.BASE
        // BASE maps to 0 and anything else to 1, so a BASE entry sorts before a non-BASE one.
        return compareValues(
            aIsBase.let { if (it) 0 else 1 },
            bIsBase.let { if (it) 0 else 1 }
        )
    }
}
