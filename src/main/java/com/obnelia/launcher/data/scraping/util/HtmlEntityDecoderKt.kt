@file:JvmName("HtmlEntityDecoderKt")

package com.obnelia.launcher.data.scraping.util

/** Convenience extension for [HtmlEntityDecoder.decode]. */
fun String.decodeHtmlEntities(): String = HtmlEntityDecoder.decode(this)
