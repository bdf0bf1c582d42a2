/*
 * Three confidence levels for a set type: API, INFERRED or UNKNOWN.
 */
package com.obnelia.launcher.data.entities

enum class RaSetTypeConfidence {
	API,
	INFERRED,
	UNKNOWN,
}
