/*
 * Extension properties that look up the profile screen's views by ID each time they are read; none
 * is cached, so repeated access in a loop repeats the lookup.
 */
package kotlinx.android.synthetic.main.activity_me

import android.app.Activity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.cymezo.quannengphoto.R

val Activity.userNameTv: TextView get() = findViewById(R.id.userNameTv)
val Activity.userHeadImg: ImageView get() = findViewById(R.id.userHeadImg)
val Activity.eleorderNumTv: TextView get() = findViewById(R.id.eleorderNumTv)
/**
 * eleOrderLayout is a LinearLayout while the other entries are TextViews; the declared type must
 * match the layout's view or the read fails with a cast error.
 */
val Activity.eleOrderLayout: LinearLayout get() = findViewById(R.id.eleOrderLayout)
val Activity.printOrderLayout: TextView get() = findViewById(R.id.printOrderLayout)
val Activity.customerLayout: TextView get() = findViewById(R.id.customerLayout)
val Activity.feedbackLayout: TextView get() = findViewById(R.id.feedbackLayout)
val Activity.shareLayout: TextView get() = findViewById(R.id.shareLayout)
val Activity.goScoreLayout: TextView get() = findViewById(R.id.goScoreLayout)
val Activity.guideLayout: TextView get() = findViewById(R.id.guideLayout)
val Activity.settingLayout: TextView get() = findViewById(R.id.settingLayout)
val Activity.couponsNumTv: TextView get() = findViewById(R.id.couponsNumTv)
