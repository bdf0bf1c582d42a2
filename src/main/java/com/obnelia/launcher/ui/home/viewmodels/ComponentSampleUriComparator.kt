/*
 * Orders map entries by key alone; equal keys compare equal regardless of value.
 */
package com.obnelia.launcher.ui.home.viewmodels

class ComponentSampleUriComparator : java.util.Comparator<Map.Entry<String, String>> {
    override fun compare(a: Map.Entry<String, String>, b: Map.Entry<String, String>): Int {
        return compareValues(a.key, b.key)
    }
}
