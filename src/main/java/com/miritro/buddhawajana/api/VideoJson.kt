/*
 * Holds one video record decoded by Gson; reading a lateinit field missing from the JSON throws.
 */
package com.miritro.buddhawajana.api

data class VideoJson(var videoid: Long = 0) {
    lateinit var title: String
    lateinit var thumb_file: String
    lateinit var date_added: String
    lateinit var description: String
    var views: Long = 0
    var priority: Int = 0
    lateinit var scripting_code: String
    lateinit var category: String
}
