package com.cymezo.quannengphoto.ui.system.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.cymezo.quannengphoto.R
import com.cymezo.quannengphoto.view.TitleView

/**
 * A screen that shows only its title bar.
 */
open class TitledActivity(private val title: String) : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_titled)
        findViewById<TitleView>(R.id.titleView).setTitleText(title)
    }
}
