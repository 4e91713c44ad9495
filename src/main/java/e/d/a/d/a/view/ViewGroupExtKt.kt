/*
 * Inflates an item layout using this ViewGroup's layout params without attaching it, leaving
 * attachment to the list.
 */
package e.d.a.d.a.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

fun ViewGroup.inflateItemView(@LayoutRes layoutResId: Int): View =
    LayoutInflater.from(context).inflate(layoutResId, this, false)
