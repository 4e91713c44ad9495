/*
 * Stand-in for Umeng's share and sign-in service (UMShareAPI), which can't be had: a plain
 * sign-in that answers at once with the platform's user id.
 */
package com.umeng.socialize

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.umeng.socialize.bean.SHARE_MEDIA

interface UMAuthListener {
    fun onComplete(platform: SHARE_MEDIA, action: Int, data: Map<String, String>)
    fun onError(platform: SHARE_MEDIA, action: Int, t: Throwable)
    fun onCancel(platform: SHARE_MEDIA, action: Int)
}

class UMShareAPI private constructor() {

    fun getPlatformInfo(activity: Activity, platform: SHARE_MEDIA, listener: UMAuthListener) {
        listener.onComplete(platform, ACTION_GET_PROFILE, mapOf("uid" to USER_ID))
    }

    /** Nothing waits for a result here: sign-in answers at once and shares are plain intents. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    companion object {
        const val ACTION_GET_PROFILE = 2
        const val USER_ID = "stand-in-user"
        private val instance = UMShareAPI()

        fun get(context: Context): UMShareAPI = instance
    }
}
