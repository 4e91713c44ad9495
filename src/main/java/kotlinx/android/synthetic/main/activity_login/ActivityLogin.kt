/*
 * Extension properties returning the login screen's three choice views by ID, looked up anew on
 * each read.
 */
package kotlinx.android.synthetic.main.activity_login

import android.app.Activity
import android.widget.TextView
import com.cymezo.quannengphoto.R

val Activity.qqLoginLayout: TextView get() = findViewById(R.id.qqLoginLayout)
val Activity.wechatLoginLayout: TextView get() = findViewById(R.id.wechatLoginLayout)
val Activity.touristLoginLayout: TextView get() = findViewById(R.id.touristLoginLayout)
