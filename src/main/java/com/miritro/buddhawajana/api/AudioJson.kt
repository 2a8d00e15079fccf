/*
 * One audio track record from the album API, parsed by Gson.
 */
package com.miritro.buddhawajana.api

data class AudioJson(var id: Long = 0) {
    lateinit var name: String
    lateinit var file_url: String
    var updated: String = ""
    lateinit var created: String
}
