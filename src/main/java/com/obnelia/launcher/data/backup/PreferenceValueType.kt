/*
 * Lists six value kinds, one for each typed nullable field of PreferenceEntry.
 */
package com.obnelia.launcher.data.backup

enum class PreferenceValueType {
    STRING,
    BOOLEAN,
    INT,
    LONG,
    FLOAT,
    STRING_SET
}
