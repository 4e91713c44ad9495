/*
 * Checks whether a messaging app is installed by asking the package manager for its package info.
 */
package app.share

import android.content.Context
import android.content.pm.PackageManager

object AppInstallChecker {

    /**
     * Whether the app of type is installed: 1 WeChat, 2 QQ.
     */
    fun isInstalled(context: Context, type: Int): Boolean {
        // Any type other than 1, such as 2 or 0, checks the second package.
        val packageName = if (type == 1) "com.tencent.mm" else "com.tencent.mobileqq"
        return try {
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            // False is returned only when the lookup throws NameNotFoundException.
            false
        }
    }
}
