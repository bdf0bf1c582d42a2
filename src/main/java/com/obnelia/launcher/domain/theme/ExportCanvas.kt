package com.obnelia.launcher.domain.theme

/** Canvas JSON blobs as plain text. */
data class ExportCanvas(
    val primaryJson: String? = null,
    val wallJson: String? = null,
    val wallGameJson: String? = null,
) { fun isEmpty() = primaryJson == null && wallJson == null && wallGameJson == null }
