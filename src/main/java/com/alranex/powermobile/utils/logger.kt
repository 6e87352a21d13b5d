/*
 * A thin wrapper over android.util.Log that drops every message unless logging is enabled. The
 * enable flag is read from MyApplication.isDebug() once, when the companion is first used, and is
 * not read again. The one-argument overloads log msg.toString() under the default tag "--->". They
 * forward to the two-argument forms, which do the check. JvmStatic on d and e lets Java call them
 * as static methods.
 */
package com.alranex.powermobile.utils

import android.util.Log

import com.alranex.powermobile.config.MyApplication

class logger{

        companion object{
                private var logEnable = MyApplication.isDebug()

                private var tag = "--->"

                fun i(msg: Any) {
                        i(tag, msg.toString())
                }

                fun v(msg: Any) {
                        v(tag, msg.toString())
                }

                @JvmStatic
                fun d(msg: Any) {
                        d(tag, msg.toString())
                }

                fun w(msg: Any) {
                        w(tag, msg.toString())
                }

                @JvmStatic
                fun e(msg: Any) {
                        e(tag, msg.toString())
                }

                fun i(tag: String, msg: String) {
                        if (logEnable) Log.i(tag, msg)
                }

                fun v(tag: String, msg: String) {
                        if (logEnable) Log.v(tag, msg)
                }

                fun d(tag: String, msg: String) {
                        if (logEnable) Log.d(tag, msg)
                }

                fun w(tag: String, msg: String) {
                        if (logEnable) Log.w(tag, msg)
                }

                @JvmStatic
                fun e(tag: String, msg: String?) {
                        // msg may be null. Kotlin's toString on null gives "null", so Log.e never
                        // receives a null message.
                        if (logEnable) Log.e(tag, msg.toString())
                }

        }
}
