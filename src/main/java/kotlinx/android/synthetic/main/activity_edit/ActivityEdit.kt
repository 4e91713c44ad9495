/*
 * Extension properties that look up the edit screen's views by ID on every read, with no caching;
 * three of them are the IdPhotoView image layers that EditTest reads pixels from.
 */
package kotlinx.android.synthetic.main.activity_edit

import android.app.Activity
import com.cymezo.quannengphoto.R
import com.cymezo.quannengphoto.view.EditView
import com.cymezo.quannengphoto.view.IdPhotoView
import com.cymezo.quannengphoto.view.TitleView

val Activity.titleView: TitleView get() = findViewById(R.id.titleView)
val Activity.editView: EditView get() = findViewById(R.id.editView)
val Activity.backgroundImg: IdPhotoView get() = findViewById(R.id.backgroundImg)
val Activity.productNoBeautyImg: IdPhotoView get() = findViewById(R.id.productNoBeautyImg)
val Activity.productBeautyImg: IdPhotoView get() = findViewById(R.id.productBeautyImg)
