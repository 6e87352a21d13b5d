package com.alranex.powermobile.utils

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.provider.MediaStore

class CameraUtils {

    companion object {
        /**
         * The package of the system's camera app, or "" when no system app takes pictures.
         */
        fun getCameraPhoneAppInfos(context: Context): String {
            val apps = context.packageManager.queryIntentActivities(Intent(MediaStore.ACTION_IMAGE_CAPTURE), 0)
            val camera = apps.firstOrNull { it.activityInfo.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0 }
            return camera?.activityInfo?.packageName ?: ""
        }
    }
}
