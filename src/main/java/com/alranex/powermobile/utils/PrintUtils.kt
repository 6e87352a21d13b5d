/*
 * Formats every entry of a Bundle as a newline-separated "key:…, value:…" string for logging. The
 * notification-id entry is read as an int and the connection-change entry as a boolean. The extras
 * entry is parsed as JSON and expanded into one line per field. Any other key is written with its
 * generic value. An empty bundle gives an empty string.
 */
package com.alranex.powermobile.utils

import android.os.Bundle
import android.text.TextUtils

import org.json.JSONException
import org.json.JSONObject

class PrintUtils {
    companion object {
        private const val tag = "PrintUtils--->"
        fun printBundle(bundle: Bundle): String {
            val sb = StringBuilder()
            for (key in bundle.keySet()) {
                // getInt returns 0 if the stored value is not an int.
                if (key == "cn.jpush.android.NOTIFICATION_ID") {
                    sb.append("\nkey:" + key + ", value:" + bundle.getInt(key))
                } else if (key == "cn.jpush.android.CONNECTION_CHANGE") {
                    sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key))
                } else if (key == "cn.jpush.android.EXTRA") {
                    // An empty or missing extras string adds no line, only an info log.
                    if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                        logger.i(tag, "This message has no Extra data")
                        continue
                    }
                    try {
                        val json = JSONObject(bundle.getString("cn.jpush.android.EXTRA"))
                        val it: Iterator<String> = json.keys()
                        while (it.hasNext()) {
                            val myKey: String = it.next()
                            // For example, extras {"groupId":"7"} adds
                            // "key:cn.jpush.android.EXTRA, value: [groupId - 7]".
                            sb.append(
                                "\nkey:" + key + ", value: [" +
                                        myKey + " - " + json.optString(myKey) + "]"
                            )
                        }
                    } catch (e: JSONException) {
                        // Malformed JSON fails in the constructor, so none of its fields are
                        // added.
                        logger.e(tag, "Get message extra JSON error!")
                    }
                } else {
                    sb.append("\nkey:" + key + ", value:" + bundle.get(key))
                }
            }
            return sb.toString()
        }
    }
}
