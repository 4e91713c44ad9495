/*
 * Title bar inflated from view_title. Back finishes the host screen when the context is an
 * Activity, and setBackBtnClickListener replaces that default. Each right button keeps the
 * layout's own visibility until a listener is set for it, which makes it visible.
 */
package com.cymezo.quannengphoto.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.cymezo.quannengphoto.R

/**
 * The title bar: back (finishes the screen unless a listener is set), the title, and two right
 * buttons that show once they have a listener.
 */
class TitleView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_title, this, true)
        // With a context that is not an Activity, back does nothing until a listener is set.
        findViewById<View>(R.id.titleBackBtn).setOnClickListener { (context as? Activity)?.finish() }
    }

    fun setTitleText(title: String) {
        findViewById<TextView>(R.id.titleTv).text = title
    }

    fun setBackBtnClickListener(listener: OnClickListener) {
        findViewById<View>(R.id.titleBackBtn).setOnClickListener(listener)
    }

    fun setRightBtnClickListener(listener: OnClickListener) = showButton(R.id.titleRightBtn, listener)

    fun setRight2BtnClickListener(listener: OnClickListener) = showButton(R.id.titleRight2Btn, listener)

    /**
     * Setting a listener again only replaces the old one; nothing here ever hides the button.
     */
    private fun showButton(id: Int, listener: OnClickListener) {
        findViewById<View>(id).apply {
            visibility = View.VISIBLE
            setOnClickListener(listener)
        }
    }
}
