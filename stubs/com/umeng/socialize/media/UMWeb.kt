/*
 * Stand-in for Umeng's web page share content (UMWeb), which can't be had.
 */
package com.umeng.socialize.media

class UMWeb(val url: String?) {

    var subject: String? = null
        private set
    var summary: String? = null
        private set

    fun setTitle(title: String) {
        subject = title
    }

    fun setDescription(description: String) {
        summary = description
    }

    /** A share intent carries no thumbnail. */
    fun setThumb(thumb: UMImage) {
    }
}
