/*
 * Sends one local file as a multipart form POST and reports the outcome on the main thread. upLoad
 * takes KeyValue, KeyWord and token from an UploadBean as form fields and passes site and fullPath
 * to upLoadFile. upLoadFile builds the request and enqueues it on an OkHttp client set up through
 * ProgressManager. A response counts as success only when the HTTP call succeeds and the JSON
 * "code" equals 200; every other outcome goes to failure. success and failure share the
 * companion's mHandler, which upLoadFile assigns before the call is enqueued.
 */
package com.alranex.powermobile.network

import android.os.Handler
import android.os.Looper

import com.alranex.powermobile.network.progressmanager.ProgressManager
import com.alranex.powermobile.utils.logger

import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

import org.json.JSONException
import org.json.JSONObject

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

/**
 * 上传文件
 */
class UploadManager {
    /**
     * Both methods are run through mHandler on the main looper, not on OkHttp's callback thread.
     */
    interface DataCallBack {
        fun requestSuccess(result: String)
        fun requestFailure(call: Call, e: java.lang.Exception?)
    }

    companion object {
        private val TYPE: String = "application/octet-stream"
        /**
         * Reassigned to a new main-looper handler on every upload.
         */
        private lateinit var mHandler: Handler

        fun upLoad(uploadBean: UploadBean, callBack: DataCallBack) {
            // These keys become the lowercase form-field names, and the file itself is added
            // separately as the FileData part.
            val params = hashMapOf<String, String>(
                "keyvalue" to uploadBean.KeyValue,
                "keyword" to uploadBean.KeyWord,
                "token" to uploadBean.token
            )
            upLoadFile(uploadBean.site, params, uploadBean.fullPath, callBack)
        }

        private fun upLoadFile(
            uploadUrl: String,
            params: Map<String, Any>,
            filePath: String,
            callBack: DataCallBack
        ) {
            logger.i("upLoadFile："+filePath)
            mHandler = Handler(Looper.getMainLooper())
            val builder: MultipartBody.Builder = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
            val file = File(filePath)
            // The file is always sent as application/octet-stream, whatever its contents.
            val body = RequestBody.create(MediaType.parse(TYPE), file)
            builder.addFormDataPart("FileData", file.name, body)
            for (key in params.keys) {
                // Each value is sent as text through toString, so the map can hold any value type.
                builder.addFormDataPart(key, params[key].toString())
            }

            val request = Request.Builder()
                .url(uploadUrl)
                .post(builder.build())
                .tag(this)
                .build()
            // ProgressManager configures the builder, and newBuilder keeps that setup while adding
            // a 5000 ms read timeout.
            val okHttpClient = ProgressManager.getInstance().with(OkHttpClient.Builder()).build()
            okHttpClient.newBuilder()
                .readTimeout(5000, TimeUnit.MILLISECONDS)
                .build()
                .newCall(request)
                .enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        failure(call, e, callBack)
                    }

                    override fun onResponse(call: Call, response: Response) {
                        if (response.isSuccessful()) {
                            try {
                                val result: String = response.body()!!.string()
                                // A body that is not JSON, or that has no "code" key, raises
                                // JSONException, which is caught below and passed to failure.
                                if (JSONObject(result).get("code") as Int == 200) {
                                    success(result, callBack)
                                } else {
                                    // The server answered, but its code was not 200, so failure
                                    // gets no exception.
                                    failure(call, null, callBack)
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                                failure(call, e, callBack)
                            }
                        } else {
                            // The body is never read on this path, so it is closed here.
                            response.close()
                            failure(call, null, callBack)
                        }
                    }
                })
        }

        private fun success(result: String, callBack: DataCallBack) {
            logger.e("上传成功")
            // Posting to the main-looper handler lets the callback touch UI state safely.
            mHandler.post(Runnable { callBack.requestSuccess(result) })
        }

        private fun failure(call: Call, e: Exception?, callBack: DataCallBack) {
            logger.e("上传失败")
            mHandler.post(Runnable { callBack.requestFailure(call, e) })
        }
    }
}
