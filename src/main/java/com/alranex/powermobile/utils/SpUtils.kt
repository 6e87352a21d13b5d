/*
 * Wraps the private SharedPreferences file "sp_data" in put and get helpers that pick the typed
 * accessor at run time. These helpers also back a rolling request counter and a saved pair of
 * screen offsets. setParam and getParam choose the accessor by the runtime class name of the value
 * or the default. Only String, Int, Boolean, Float and Long are handled. Other types are skipped
 * on write and return null on read. Writes use apply, so they reach disk later, but later reads in
 * the same process already see them.
 */
package com.alranex.powermobile.utils

import android.content.Context

class SpUtils {

    companion object {


        private const val FILE_NAME = "sp_data"

        fun getRequestCode(context: Context): Int {
            // Returns the stored value and saves value plus one. The first call returns 0, the
            // next returns 1, and so on. The "as Int" cast needs an Int stored under
            // "requestCode".
            val requestCode = getParam(context, "requestCode", 0) as Int
            setRequestCode(context,requestCode)
            return requestCode
        }

        private fun setRequestCode(context: Context,value: Int) {
            var requestCode = value
            if (requestCode + 1 > Int.MAX_VALUE) {
                requestCode= 0
            } else {
                requestCode ++
            }
            setParam(context,  "requestCode",requestCode)
        }

        fun getOffset(context: Context):IntArray {
            // With nothing saved, x defaults to screen width minus dp2px(165) and y to dp2px(74).
            // These are the keys that setOffset writes.
            var x=getParam(context,"offsetX",DisplayUtils.getScreenWidth(context)-DisplayUtils.dp2px(context,165f)) as Int
            var y=getParam(context,"offsetY",DisplayUtils.dp2px(context,74f)) as Int
            return intArrayOf(x,y)
        }

        /**
         * Gives the same values as getOffset, returned as a Pair.
         */
        fun getOffset2(context: Context):Pair<Int, Int> {
            var x=getParam(context,"offsetX",DisplayUtils.getScreenWidth(context)-DisplayUtils.dp2px(context,165f)) as Int
            var y=getParam(context,"offsetY",DisplayUtils.dp2px(context,74f)) as Int
            return Pair(x,y)
        }

        fun setOffset(context: Context,offsetX: Int,offsetY: Int) {
            setParam(context,"offsetX",offsetX)
            setParam(context,"offsetY",offsetY)
        }

        fun setParam(context: Context, key: String, value: Any) {
            val sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

            val edit = sp.edit()
            // A boxed Kotlin Int reports the simple name "Integer", which is why that branch
            // matches it.
            when (value.javaClass.simpleName) {
                "String" -> {
                    edit.putString(key, value as String?)
                }
                "Integer" -> {
                    edit.putInt(key, value as Int)
                }
                "Boolean" -> {
                    edit.putBoolean(key, value as Boolean)
                }
                "Float" -> {
                    edit.putFloat(key, value as Float)
                }
                "Long" -> {
                    edit.putLong(key, value as Long)
                }
            }
            edit.apply()
        }

        /**
         * 获取保存的数据
         */
        fun getParam(context: Context, key: String, defaultValue: Any): Any? {
            val sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

            when (defaultValue.javaClass.simpleName) {
                "String" -> {
                    // getString can return null here, so callers should not assume a non-null
                    // String.
                    return sp.getString(key, defaultValue as String)
                }
                "Integer" -> {
                    return sp.getInt(key, defaultValue as Int)
                }
                "Boolean" -> {
                    return sp.getBoolean(key, defaultValue as Boolean)
                }
                "Float" -> {
                    return sp.getFloat(key, defaultValue as Float)
                }
                "Long" -> {
                    return sp.getLong(key, defaultValue as Long)
                }
            }

            // null comes back when the default's type is none of the five handled types.
            return null
        }

        /**
         * 清除所有数据
         */
        fun clearAll(context: Context) {
            val sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
            // Clears every key in the file, including the request counter and the saved offsets.
            sp.edit().clear().apply()
        }

        /**
         * 清除指定数据
         */
        fun remove(context: Context, keyName: String) {
            val sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
            val edit = sp.edit()
            edit.remove(keyName)
            edit.apply()
        }

    }
}
