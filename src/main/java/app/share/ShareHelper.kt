/*
 * Shares the app's download web page, an in-memory bitmap or an image path to QQ, WeChat or WeChat
 * Moments through the Umeng share API. The public per-platform methods only choose the SHARE_MEDIA
 * value. The three builders each run the install check first, then wrap the content in Umeng media
 * and start a ShareAction on the caller's activity.
 */
package app.share

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import com.cymezo.quannengphoto.R
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.blankj.utilcode.util.ToastUtils

object ShareHelper {

    fun shareToQq(context: Context) {
        shareWebPage(context, SHARE_MEDIA.QQ)
    }

    fun shareToWeixin(context: Context) {
        shareWebPage(context, SHARE_MEDIA.WEIXIN)
    }

    fun shareToMoments(context: Context) {
        shareWebPage(context, SHARE_MEDIA.WEIXIN_CIRCLE)
    }

    fun shareBitmapToQq(context: Context, bitmap: Bitmap) {
        shareBitmap(context, bitmap, SHARE_MEDIA.QQ)
    }

    fun shareImagePathToQq(context: Context, path: String?) {
        shareImagePath(context, path, SHARE_MEDIA.QQ)
    }

    fun shareBitmapToWeixin(context: Context, bitmap: Bitmap) {
        shareBitmap(context, bitmap, SHARE_MEDIA.WEIXIN)
    }

    fun shareImagePathToWeixin(context: Context, path: String?) {
        shareImagePath(context, path, SHARE_MEDIA.WEIXIN)
    }

    fun shareBitmapToMoments(context: Context, bitmap: Bitmap) {
        shareBitmap(context, bitmap, SHARE_MEDIA.WEIXIN_CIRCLE)
    }

    fun shareImagePathToMoments(context: Context, path: String?) {
        shareImagePath(context, path, SHARE_MEDIA.WEIXIN_CIRCLE)
    }

    /**
     * The url defaults to the download page, while the title, description and launcher-icon
     * thumbnail stay the same for every url and platform.
     */
    fun shareWebPage(context: Context, platform: SHARE_MEDIA, url: String? = "https://share.example/apps/DownloadPage/index.html") {
        // Every share, the QQ ones included, returns here without sharing when the install check
        // fails.
        if (!isWeChatInstalled(context)) return
        val web = UMWeb(url)
        web.setTitle("我正在使用【全能证件照】一款人性化的多功能证件照拍摄软件")
        web.setThumb(UMImage(context, R.drawable.ic_launcher))
        web.setDescription("您的私人证件照形象摄影师")
        // The context must be an Activity, because any other Context makes this cast throw
        // ClassCastException.
        ShareAction(context as Activity)
                .setPlatform(platform)
                .withMedia(web)
                .share()
    }

    private fun shareBitmap(context: Context, bitmap: Bitmap, platform: SHARE_MEDIA) {
        if (!isWeChatInstalled(context)) return
        val image = UMImage(context, bitmap)
        // The thumbnail is built from the same bitmap as the shared image.
        image.setThumb(UMImage(context, bitmap))
        ShareAction(context as Activity)
                .setPlatform(platform)
                .withMedia(image)
                .share()
    }

    private fun shareImagePath(context: Context, imagePath: String?, platform: SHARE_MEDIA) {
        if (!isWeChatInstalled(context)) return
        // The path goes to UMImage unchanged, and the same path also becomes the thumbnail.
        val image = UMImage(context, imagePath)
        image.setThumb(UMImage(context, imagePath))
        ShareAction(context as Activity)
                .setPlatform(platform)
                .withMedia(image)
                .share()
    }

    /**
     * Queries AppInstallChecker with the application context, and this single result decides
     * whether any share goes ahead.
     */
    private fun isWeChatInstalled(context: Context): Boolean {
        // The message is shown only on a failed check; callers just see false and nothing is
        // shared.
        val weChatInstalled = AppInstallChecker.isInstalled(context.applicationContext, 1)
        if (!weChatInstalled) {
            ToastUtils.showShort("未安装微信")
        }
        return weChatInstalled
    }
}
