/*
 * A titled settings screen on activity_setting. super.onCreate must run first because it sets the
 * layout that loginLayout is looked up in; a tap on loginLayout opens LoginActivity.
 */
package com.cymezo.quannengphoto.ui.system.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.cymezo.quannengphoto.R

class SettingActivity : TitledActivity("设置", R.layout.activity_setting) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<View>(R.id.loginLayout).setOnClickListener {
            startActivity(Intent(this, LoginActivity::class.java))
        }
    }
}
