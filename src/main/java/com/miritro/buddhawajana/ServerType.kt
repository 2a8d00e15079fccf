/*
 * Maps integer positions to two server choices; fromInt(5) or any unlisted value gives null.
 */
package com.miritro.buddhawajana

enum class ServerType (val position: Int) {
    THAILAND(0), AWS(1);

    companion object {
        private val map = ServerType.values().associateBy(ServerType::position)
        fun fromInt(type: Int) = map[type]
    }
}
