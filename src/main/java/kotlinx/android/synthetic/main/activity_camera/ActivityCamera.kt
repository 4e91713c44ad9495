/*
 * Extension properties that let camera-screen code reach its views by ID; each read runs
 * findViewById afresh on the current content view, so nothing is cached, and a read on a layout
 * without that ID, or with a view of another type there, fails instead of returning a view.
 */
package kotlinx.android.synthetic.main.activity_camera

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.camera.view.PreviewView
import com.cymezo.quannengphoto.R
import com.cymezo.quannengphoto.view.TitleView

/**
 * The edit screen's file declares a titleView of its own, so the import decides which lookup a
 * caller gets; both resolve the same ID.
 */
val Activity.titleView: TitleView get() = findViewById(R.id.titleView)
val Activity.camera_take_photo: ImageView get() = findViewById(R.id.camera_take_photo)
val Activity.ll_camera_turn: ImageView get() = findViewById(R.id.ll_camera_turn)
val Activity.camera_setting_layout: LinearLayout get() = findViewById(R.id.camera_setting_layout)
val Activity.albumImg: ImageView get() = findViewById(R.id.albumImg)
val Activity.cameraFlashModeImg: ImageView get() = findViewById(R.id.cameraFlashModeImg)
val Activity.delayShootImg: ImageView get() = findViewById(R.id.delayShootImg)
val Activity.auto_save_switch: Switch get() = findViewById(R.id.auto_save_switch)
val Activity.delayTimeTv: TextView get() = findViewById(R.id.delayTimeTv)
val Activity.previewLayout: FrameLayout get() = findViewById(R.id.previewLayout)
val Activity.previewView: PreviewView get() = findViewById(R.id.previewView)
val Activity.camera_area_center: ImageView get() = findViewById(R.id.camera_area_center)
/**
 * The four shoot-edge views are typed as plain View, so callers get no subclass API without a
 * cast.
 */
val Activity.camera_shoot_top: View get() = findViewById(R.id.camera_shoot_top)
val Activity.camera_shoot_left: View get() = findViewById(R.id.camera_shoot_left)
val Activity.camera_shoot_right: View get() = findViewById(R.id.camera_shoot_right)
val Activity.camera_shoot_bottom: View get() = findViewById(R.id.camera_shoot_bottom)
