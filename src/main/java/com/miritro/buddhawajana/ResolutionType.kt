/*
 * Maps stored integer positions to resolution levels; fromInt returns null for any unlisted value,
 * such as 4.
 */
package com.miritro.buddhawajana

enum class ResolutionType (val position: Int) {
    HIGH(0), MEDIUM(1), LOW(2), MOBILE(3);

    companion object {
        private val map = ResolutionType.values().associateBy(ResolutionType::position)
        fun fromInt(type: Int) = map[type]
    }
}
