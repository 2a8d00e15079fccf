/*
 * Holds one category record decoded from JSON by Gson.
 */
package com.miritro.buddhawajana.api

data class CategoryJson(var category_id: Long = 0){
    lateinit var category_name: String
    lateinit var category_desc: String
    var category_order: Int = 0
    lateinit var date_added: String
}
