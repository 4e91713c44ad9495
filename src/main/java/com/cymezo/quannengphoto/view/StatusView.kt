/*
 * A LinearLayout that shows one of several page states (loading, load error, network error, no
 * search result, hidden) by inflating status_view_layout into itself and switching the image,
 * title, tips and button views. setStatusType picks the state and reads the public text fields at
 * call time, so set those fields before calling it. The single button reports clicks through the
 * listener set with setOnStatusBtnClickListener. The setStatus* text setters change one child each
 * and can be called after setStatusType to adjust a state.
 */
package com.cymezo.quannengphoto.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.cymezo.quannengphoto.R

import app.res.common.ResourceIds.ViewIds

@SuppressLint("ViewConstructor")
/**
 * 一个通用的状态View
 */
class StatusView : LinearLayout {
  //提示tips
  lateinit var noresultTips: String

  //点击事件
  private var mListener: onStatusBtnClickListener? = null

  //无搜索结果的标题
  lateinit var noResultTitleStr: String

  //无搜索结果的按钮文字
  lateinit var noResultBtnStr: String

  //加载中的标题
  lateinit var loadingTitleStr: String

  //网络不通的标题
  lateinit var netErrorTitleStr: String

  //网络不通的按钮文字
  lateinit var netErrorBtnStr: String

  //加载失败的标题
  lateinit var errorTitleStr: String

  //加载失败的按钮文字
  lateinit var errorBtnStr: String

  /**
   * All three constructors inflate first and then fill the same default texts, so a changed
   * default must be changed in all three.
   */
  constructor(context: Context) : super(context) {
    initView()
    this.noResultTitleStr = "没有找到您搜索的规格"
    this.noResultBtnStr = "自定义规格"
    // The embedded \n breaks split the tips into separate lines in the tips TextView.
    this.noresultTips = "1. 可搜索规格名称，如“一寸” \n2. 可搜索像素大小，如“413” \n3. 可搜索纸质照片尺寸，如“35” \n4. 可搜索文件大小，如“100”"
    this.loadingTitleStr = "努力加载中…"
    this.netErrorTitleStr = "请检查网络设置或稍后重试"
    this.netErrorBtnStr = "刷新一下"
    this.errorTitleStr = "哎呀，出错了，刷新重试一下"
    this.errorBtnStr = "刷新一下"
  }

  constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
    initView()
    this.noResultTitleStr = "没有找到您搜索的规格"
    this.noResultBtnStr = "自定义规格"
    this.noresultTips = "1. 可搜索规格名称，如“一寸” \n2. 可搜索像素大小，如“413” \n3. 可搜索纸质照片尺寸，如“35” \n4. 可搜索文件大小，如“100”"
    this.loadingTitleStr = "努力加载中…"
    this.netErrorTitleStr = "请检查网络设置或稍后重试"
    this.netErrorBtnStr = "刷新一下"
    this.errorTitleStr = "哎呀，出错了，刷新重试一下"
    this.errorBtnStr = "刷新一下"
  }

  constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr) {
    initView()
    this.noResultTitleStr = "没有找到您搜索的规格"
    this.noResultBtnStr = "自定义规格"
    this.noresultTips = "1. 可搜索规格名称，如“一寸” \n2. 可搜索像素大小，如“413” \n3. 可搜索纸质照片尺寸，如“35” \n4. 可搜索文件大小，如“100”"
    this.loadingTitleStr = "努力加载中…"
    this.netErrorTitleStr = "请检查网络设置或稍后重试"
    this.netErrorBtnStr = "刷新一下"
    this.errorTitleStr = "哎呀，出错了，刷新重试一下"
    this.errorBtnStr = "刷新一下"
  }

  fun initView() {
    // attachToRoot is true, so the layout's children become direct children of this view; every
    // findViewById call below relies on the ids being in that layout.
    LayoutInflater.from(getContext()).inflate(R.layout.status_view_layout, this, true)
  }

  /**
   * Only the latest listener is kept. It is read at click time, so it may be set before or after
   * setStatusType.
   */
  fun setOnStatusBtnClickListener(listener: onStatusBtnClickListener) {
    mListener = listener
  }

  /**
   * Null or empty text hides the button with GONE, so it takes no space. This does not attach a
   * click handler; only setStatusType does that.
   */
  fun setStatusBtnText(btn: String?) {
    if (null == btn || btn.length == 0) {//如果文字为null 或者为空
      findViewById<Button>(ViewIds.statusBtn).visibility = View.GONE
    } else {
      findViewById<Button>(ViewIds.statusBtn).text = btn
      findViewById<Button>(ViewIds.statusBtn).visibility = View.VISIBLE
    }
  }

  fun setStatusTips(tips: String?) {
    if (null == tips || tips.length == 0) {
      findViewById<TextView>(ViewIds.statusTipsTv).visibility = View.GONE
    } else {
      findViewById<TextView>(ViewIds.statusTipsTv).text = tips
      findViewById<TextView>(ViewIds.statusTipsTv).visibility = View.VISIBLE
    }
  }

  /**
   * setStatusType sets the title text but never its visibility, so a title hidden here stays
   * hidden through later state changes.
   */
  fun setStatusTitle(title: String?) {
    if (null == title || title.length == 0) {
      findViewById<TextView>(ViewIds.statusTitleTv).visibility = View.GONE
    } else {
      findViewById<TextView>(ViewIds.statusTitleTv).text = title
      findViewById<TextView>(ViewIds.statusTitleTv).visibility = View.VISIBLE
    }
  }

  /**
   * Type values 1 to 5 each select one state; any other value leaves all views as they were but
   * still installs the click handler.
   */
  fun setStatusType(type: Int) {
    when (type) {
      // Loading shows no tips and no button, so there is nothing to click.
      1 -> { //加载中
        visibility = View.VISIBLE
        (findViewById<ImageView>(ViewIds.statusImg)).setImageResource(R.mipmap.status_loading)
        findViewById<TextView>(ViewIds.statusTitleTv).text = loadingTitleStr
        findViewById<TextView>(ViewIds.statusTipsTv).visibility = View.GONE
        findViewById<Button>(ViewIds.statusBtn).visibility = View.GONE
      }
      // Types 2 and 3 differ only in image and texts; both show the retry button with its text.
      2 -> { //加载错误，重试
        visibility = View.VISIBLE
        (findViewById<ImageView>(ViewIds.statusImg)).setImageResource(R.mipmap.status_error)
        findViewById<TextView>(ViewIds.statusTitleTv).text = errorTitleStr
        findViewById<Button>(ViewIds.statusBtn).text = errorBtnStr
        findViewById<TextView>(ViewIds.statusTipsTv).visibility = View.GONE
        findViewById<Button>(ViewIds.statusBtn).visibility = View.VISIBLE
      }

      3 -> { //网络错误，重试
        visibility = View.VISIBLE
        (findViewById<ImageView>(ViewIds.statusImg)).setImageResource(R.mipmap.status_net_error)
        findViewById<TextView>(ViewIds.statusTitleTv).text = netErrorTitleStr
        findViewById<Button>(ViewIds.statusBtn).text = netErrorBtnStr
        findViewById<TextView>(ViewIds.statusTipsTv).visibility = View.GONE
        findViewById<Button>(ViewIds.statusBtn).visibility = View.VISIBLE
      }

      4 -> { //无搜索结果
        visibility = View.VISIBLE
        (findViewById<ImageView>(ViewIds.statusImg)).setImageResource(R.mipmap.status_noresult)
        findViewById<TextView>(ViewIds.statusTitleTv).text = noResultTitleStr
        // INVISIBLE keeps the button's space in the layout while hiding it; its text is left from
        // the previous state.
        findViewById<Button>(ViewIds.statusBtn).visibility = View.INVISIBLE //占位置
        findViewById<TextView>(ViewIds.statusTipsTv).visibility = View.VISIBLE
        findViewById<TextView>(ViewIds.statusTipsTv).text = noresultTips
      }

      5 -> { //不显示
        // Only the container is hidden; children keep their last settings until the next call.
        visibility = View.GONE
      }
    }
    // A new handler replaces the old one on each call; clicks before a listener is set do nothing.
    findViewById<Button>(ViewIds.statusBtn).setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View) {
        //通知点击事件给客户
        if (null != mListener) {
          mListener!!.onClick()
        }
      }

    })
  }

  /**
   * onClick carries no state, so the receiver must track which type it last set to know whether
   * the click means retry or custom spec.
   */
  interface onStatusBtnClickListener {
    fun onClick()
  }
}
