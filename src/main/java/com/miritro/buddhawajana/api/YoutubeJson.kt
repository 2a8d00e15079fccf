/*
 * Holds a link plus start_broadcast and video_length strings decoded by Gson.
 */
package com.miritro.buddhawajana.api

data class YoutubeJson(var link: String = "") {
    lateinit var start_broadcast: String
    lateinit var video_length: String
}
