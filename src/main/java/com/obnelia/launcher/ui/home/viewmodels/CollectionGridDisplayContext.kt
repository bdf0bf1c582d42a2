package com.obnelia.launcher.ui.home.viewmodels

/**
 * Captures the immutable presentation context for a collection grid session.
 */
data class CollectionGridDisplayContext(
    val collectionId: String,
    val collectionName: String,
    val logoUri: String?,
    val backgroundUri: String?,
)
