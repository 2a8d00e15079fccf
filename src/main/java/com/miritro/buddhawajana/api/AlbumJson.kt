/*
 * Holds one album record that Gson parses from the album API.
 */
package com.miritro.buddhawajana.api

data class AlbumJson(var id: Long = 0) {

    lateinit var album_name: String
    lateinit var album_cover: String
    var count: Long = 0
    lateinit var updated: String
    lateinit var created: String
}
