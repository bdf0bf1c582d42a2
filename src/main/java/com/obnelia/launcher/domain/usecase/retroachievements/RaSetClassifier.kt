package com.obnelia.launcher.domain.usecase.retroachievements

import com.obnelia.launcher.data.entities.RaSetType
import com.obnelia.launcher.data.entities.RaSetTypeConfidence
import java.util.Locale

/**
 * Classifies a RetroAchievements achievement-set type from the set's title.
 *
 * Only the content of `[marker]` and `(marker)` segments of the lowercased
 * title is inspected, and each keyword is matched on word boundaries.
 * Precedence is fixed — Bonus > Challenge > Specialty > Exclusive > Subset
 * (UNKNOWN). Without a marker, a positive [parentGameId] yields UNKNOWN;
 * everything else falls back to BASE.
 */
object RaSetClassifier {

    data class Result(
        val type: RaSetType,
        val confidence: RaSetTypeConfidence
    )

    // Captures the content of `[…]` in group 1 or of `(…)` in group 2.
    private val BracketedMarkerPattern = Regex("\\[([^\\]]+)]|\\(([^)]+)\\)")
    /**
     * Word boundaries keep longer words from matching, so "[bonuses]" does not count as bonus.
     */
    private val BonusPattern = Regex("\\bbonus\\b")
    private val ChallengePattern = Regex("\\bchallenge\\b")
    private val SpecialtyPattern = Regex("\\bspecialty\\b")
    private val ExclusivePattern = Regex("\\bexclusive\\b")
    private val SubsetPattern = Regex("\\bsubset\\b")

    fun classify(title: String, parentGameId: Int?): Result {
        /**
         * Locale.ROOT keeps "I" lowering to "i" under a Turkish locale, so "SPECIALTY" and
         * "EXCLUSIVE" still match.
         */
        val lowered = title.lowercase(Locale.ROOT)
        /**
         * An unclosed bracket gives no segment, so "Game [Bonus" classifies as BASE.
         */
        val segments = markerSegments(lowered)

        /**
         * Check order sets precedence: "Game [Subset - Bonus Challenge]" yields BONUS.
         */
        if (segments.any { BonusPattern.containsMatchIn(it) }) {
            return Result(RaSetType.BONUS, RaSetTypeConfidence.INFERRED)
        }
        if (segments.any { ChallengePattern.containsMatchIn(it) }) {
            return Result(RaSetType.CHALLENGE, RaSetTypeConfidence.INFERRED)
        }
        if (segments.any { SpecialtyPattern.containsMatchIn(it) }) {
            return Result(RaSetType.SPECIALTY, RaSetTypeConfidence.INFERRED)
        }
        if (segments.any { ExclusivePattern.containsMatchIn(it) }) {
            return Result(RaSetType.EXCLUSIVE, RaSetTypeConfidence.INFERRED)
        }
        /**
         * Subset wins over the parent check and gives UNKNOWN confidence rather than INFERRED.
         */
        if (segments.any { SubsetPattern.containsMatchIn(it) }) {
            return Result(RaSetType.UNKNOWN, RaSetTypeConfidence.UNKNOWN)
        }
        /**
         * A parent id of zero or below counts as no parent.
         */
        if (parentGameId != null && parentGameId > 0) {
            return Result(RaSetType.UNKNOWN, RaSetTypeConfidence.UNKNOWN)
        }
        return Result(RaSetType.BASE, RaSetTypeConfidence.INFERRED)
    }

    /**
     * Returns the text carried by each `[marker]`/`(marker)`-style segment in
     * [loweredTitle].
     */
    private fun markerSegments(loweredTitle: String): List<String> =
        BracketedMarkerPattern.findAll(loweredTitle).map { match ->
            match.groupValues[1].ifBlank { match.groupValues[2] }
        }.toList()
}
