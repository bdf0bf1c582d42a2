/*
 * Holds a game with raw and normalized title hints, plus nullable parent and set-type fields.
 */
package com.obnelia.launcher.data.dao

data class RaManualLinkCandidateRow(
    val raGameId: Int,
    val titleHint: String,
    val titleHintNormalized: String,
    val parentGameId: Int?,
    val setType: String?,
    val setTypeConfidence: String?
)
