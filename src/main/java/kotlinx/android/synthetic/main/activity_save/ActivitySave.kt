/*
 * Extension properties that look up the save screen's views by ID on each read: a tab bar over two
 * lists, two priced options each with title and price text, a total price and a pay button.
 */
package kotlinx.android.synthetic.main.activity_save

import android.app.Activity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.quannengphoto.R
import com.google.android.material.tabs.TabLayout

val Activity.tabLayout: TabLayout get() = findViewById(R.id.tabLayout)
val Activity.eleRecyclerView: RecyclerView get() = findViewById(R.id.eleRecyclerView)
val Activity.printRecyclerView: RecyclerView get() = findViewById(R.id.printRecyclerView)
/**
 * The spec-detail file declares a pxSizeTv too; whichever package is imported decides which one a
 * call resolves to, though both find R.id.pxSizeTv in the current layout.
 */
val Activity.pxSizeTv: TextView get() = findViewById(R.id.pxSizeTv)
val Activity.changeClothLayout: LinearLayout get() = findViewById(R.id.changeClothLayout)
val Activity.changeClothTitleTv: TextView get() = findViewById(R.id.changeClothTitleTv)
val Activity.changeClothPriceTv: TextView get() = findViewById(R.id.changeClothPriceTv)
val Activity.multiBackgroundLayout: LinearLayout get() = findViewById(R.id.multiBackgroundLayout)
val Activity.multiBackgroundTitleTv: TextView get() = findViewById(R.id.multiBackgroundTitleTv)
val Activity.multiBackgroundPriceTv: TextView get() = findViewById(R.id.multiBackgroundPriceTv)
val Activity.priceLayout: LinearLayout get() = findViewById(R.id.priceLayout)
val Activity.priceTv: TextView get() = findViewById(R.id.priceTv)
val Activity.payBtn: Button get() = findViewById(R.id.payBtn)
