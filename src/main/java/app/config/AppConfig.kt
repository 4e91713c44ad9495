package app.config

import com.cymezo.quannengphoto.App

object AppConfig {

    /**
     * True when the server's beauty version differs from the local one: the server then smooths
     * the photo and the local smoothing is skipped.
     */
    var serverBeautyEnabled = false

    /**
     * The app's own folder for the photos it takes.
     */
    fun getAppDirPath(): String = App.getInstance().getExternalFilesDir(null)!!.path
}
