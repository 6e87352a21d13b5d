/*
 * Holds the fields of one file upload as mutable properties with empty or zero defaults, and
 * toString renders the whole object as JSON through fastjson.
 */
package com.alranex.powermobile.network

import com.alibaba.fastjson.JSON

data class UploadBean(
    var KeyValue: String = "",
    var KeyWord : String = "",
    var fullPath: String = "",
    var lastModifiedDate: String = "",
    var name: String = "",
    var site: String = "",
    var size: Int = 0,
    var token: String = "",
    var type: String = "",
    var callback: String = ""
) {
    override fun toString(): String {
        return JSON.toJSONString(this)
    }

}
