/*
 * Installs an APK file through the system package installer after asking for storage and
 * install-package permissions with XXPermissions. installApk is the entry point from an activity.
 * When permission is granted, it calls install with the authority set to the package name plus
 * ".fileProvider". When permission is denied, it opens the app's permission settings screen
 * instead. install can also be called directly with any authority. Errors from install are caught
 * and logged, not thrown.
 */
package com.alranex.powermobile.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.support.v4.content.FileProvider

import com.hjq.permissions.OnPermission
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions

import java.io.File

class AppUtils {

    companion object {
        fun installApk(activity: Activity, filePath: String) {

            XXPermissions.with(activity)
                .constantRequest()
                .permission(Permission.Group.STORAGE)
                .permission(Permission.REQUEST_INSTALL_PACKAGES)
                .request(object : OnPermission {
                    // install runs whenever this callback fires, because isAll is not checked.
                    override fun hasPermission(granted: MutableList<String>?, isAll: Boolean) {
                        install(
                            activity,
                            filePath,
                            activity.packageName + ".fileProvider"
                        )
                    }

                    override fun noPermission(
                        denied: MutableList<String>?,
                        quick: Boolean
                    ) {
                        XXPermissions.gotoPermissionSettings(activity)
                    }
                })

        }

        fun install(
            context: Context,
            filePath: String,
            authority: String
        ) {

            try {
                val apkFile = File(filePath)
                val intent = Intent(Intent.ACTION_VIEW)
                // NEW_TASK lets install start the installer from a non-Activity context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addCategory(Intent.CATEGORY_DEFAULT)

                var uri: Uri? = null

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Without this read grant, the installer could not open the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    uri = FileProvider.getUriForFile(context, authority, apkFile)
                } else {
                    uri = Uri.fromFile(apkFile)
                }
                intent.setDataAndType(uri, "application/vnd.android.package-archive")

                context.startActivity(intent)
            } catch (e: Exception) {
                logger.e("installApk: " + e)
            }
        }

    }

}
