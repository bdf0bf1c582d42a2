/*
 * Lists six set types, from BASE to a final UNKNOWN value.
 */
package com.obnelia.launcher.data.entities

enum class RaSetType {
	BASE,
	BONUS,
	CHALLENGE,
	SPECIALTY,
	EXCLUSIVE,
	UNKNOWN,
}
