/*
 * Bundles one ExternalNameIndex per media kind: covers and logos are parameterised by String,
 * while screenshots, fanart and videos use List<String>.
 */
package com.obnelia.launcher.data.externalmedia

data class ExternalMediaIndex(
    val covers: ExternalNameIndex<String>,
    val screenshots: ExternalNameIndex<List<String>>,
    val fanart: ExternalNameIndex<List<String>>,
    val logos: ExternalNameIndex<String>,
    val videos: ExternalNameIndex<List<String>>
)
