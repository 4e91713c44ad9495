/*
 * Base for plain screens: onCreate sets the given layout (activity_titled by default) and writes
 * the constructor's title into its TitleView, so any layout passed in must contain titleView.
 */
package com.cymezo.quannengphoto.ui.system.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.cymezo.quannengphoto.R
import com.cymezo.quannengphoto.view.TitleView

/**
 * A screen that shows only its title bar.
 */
open class TitledActivity(private val title: String, private val layoutId: Int = R.layout.activity_titled) : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        findViewById<TitleView>(R.id.titleView).setTitleText(title)
    }
}
