/*
 * Stand-in for Umeng's ShareAction, which can't be had: the content goes on as an Android share
 * intent (ACTION_SEND) to the chosen platform's app.
 */
package com.umeng.socialize

import android.app.Activity
import android.content.Intent
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

class ShareAction(private val activity: Activity) {

    private val intent = Intent(Intent.ACTION_SEND)

    fun setPlatform(platform: SHARE_MEDIA): ShareAction = apply { intent.setPackage(platform.packageName) }

    fun withMedia(web: UMWeb): ShareAction = apply {
        intent.setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, web.subject)
            .putExtra(Intent.EXTRA_TEXT, "${web.summary}\n${web.url}")
    }

    fun withMedia(image: UMImage): ShareAction = apply {
        intent.setType("image/*").putExtra(Intent.EXTRA_STREAM, image.toUri())
    }

    fun share() {
        activity.startActivity(intent)
    }
}
