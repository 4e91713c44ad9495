/*
 * Extension properties that look up the spec detail screen's views by ID on every read;
 * MakePhotoTest reads several of these same IDs directly to check the shown spec.
 */
package kotlinx.android.synthetic.main.activity_spec_detail

import android.app.Activity
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.quannengphoto.R

val Activity.colorRecyclerView: RecyclerView get() = findViewById(R.id.colorRecyclerView)
val Activity.goShootBtn: Button get() = findViewById(R.id.goShootBtn)
val Activity.albumBtn: Button get() = findViewById(R.id.albumBtn)
val Activity.specNameTv: TextView get() = findViewById(R.id.specNameTv)
/**
 * For spec 4 the tests expect this to show the specs_detail_error mipmap.
 */
val Activity.supportPrintImg: ImageView get() = findViewById(R.id.supportPrintImg)
val Activity.mmSizeTv: TextView get() = findViewById(R.id.mmSizeTv)
val Activity.pxSizeTv: TextView get() = findViewById(R.id.pxSizeTv)
val Activity.ppiTv: TextView get() = findViewById(R.id.ppiTv)
val Activity.fileSizeTv: TextView get() = findViewById(R.id.fileSizeTv)
val Activity.otherRequireTv: TextView get() = findViewById(R.id.otherRequireTv)
