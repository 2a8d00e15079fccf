/*
 * One book record parsed by Gson; property names match JSON keys, so renaming them breaks parsing.
 */
package com.miritro.buddhawajana.api

data class BookJson(var id: Long = 0) {

    lateinit var name: String
    var sort_order: Int = 0
    var totalpage: Int = 0
    lateinit var date_added: String
    lateinit var description: String
    lateinit var printed_date: String
    lateinit var file: String
    lateinit var cover: String
    lateinit var producer: String


}
