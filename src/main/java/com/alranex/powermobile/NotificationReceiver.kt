/*
 * Logs the "extras" string of each broadcast it receives. A null intent, or one without that key,
 * is ignored.
 */
package com.alranex.powermobile

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.alranex.powermobile.utils.logger

class NotificationReceiver :BroadcastReceiver(){
    override fun onReceive(context: Context?, intent: Intent?) {
        if(intent!=null){
            if(intent.hasExtra("extras")){
                logger.e(intent.getStringExtra("extras"))
            }
        }
    }

}
