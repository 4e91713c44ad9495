/*
 * The edit panel turns tab taps, list taps, seek-bar releases and compare-button touches into
 * calls on a single onEditChnagelistener. Every call goes through a null check, so events that
 * happen before setOnEditChangeListener are dropped. The host pushes state in: setSpecInfo and
 * setClothList fill the lists and pick the first entry, while setSelectedCloth and setFairLevel
 * mirror the current choice. The panel keeps its own copy of the beauty levels and the chosen
 * cloth key, so that re-shown groups and slider positions match that choice.
 */
package com.cymezo.quannengphoto.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.photo.adapter.spec.BeautyAdapter
import app.photo.adapter.spec.ClothesAdapter
import app.photo.adapter.spec.ClothesNameAdapter
import app.photo.adapter.spec.ColorBackgroundAdapter
import com.braviro.FairLevel
import com.cymezo.quannengphoto.R
import com.cymezo.quannengphoto.model.bean.apiV2.ClothesBean
import com.cymezo.quannengphoto.model.bean.apiV2.SearchSpecIdBean
import com.cymezo.quannengphoto.model.bean.apiV2.SpecColorBean
import com.cymezo.quannengphoto.model.bean.other.BeautyEntity

/**
 * The edit panel under the photo: background colour, beauty and clothes pickers (one shown at a
 * time, by its tab), a compare button (held: the unsmoothed photo) and save.
 */
class EditView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    interface onEditChnagelistener {
        fun onBgColorSelected(specColorBean: SpecColorBean)
        fun onComparepPressed()
        fun onCompareReleased()
        fun onBeautyChanged(fairLevel: FairLevel)
        fun onBeautyReset()
        fun onClothSelected(selectClothesKey: String)
        fun onBeautyCancel()
        fun onSave()
    }

    private var listener: onEditChnagelistener? = null
    private val colorAdapter = ColorBackgroundAdapter()
    private val beautyAdapter = BeautyAdapter()
    private val clothesNameAdapter = ClothesNameAdapter()
    private val clothesAdapter = ClothesAdapter()
    /**
     * Local copy of the levels. Each seek-bar release writes into it and passes it to
     * onBeautyChanged.
     */
    private var fairLevel = FairLevel()
    /**
     * Key of the chosen cloth, where "-1" means none; showGroup uses it to mark that item again
     * whenever a group is shown.
     */
    private var selectedCloth = "-1"
    /**
     * Visible tab index (0 colour, 1 beauty, 2 clothes). It starts at 0, so the first showTab(0)
     * in init reports no cancel.
     */
    private var tab = 0

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_edit, this, true)
        listOf(R.id.colorTab, R.id.beautyTab, R.id.clothTab).forEachIndexed { i, id ->
            findViewById<View>(id).setOnClickListener { showTab(i) }
        }
        showTab(0)

        findViewById<RecyclerView>(R.id.colorRecyclerView).adapter = colorAdapter
        colorAdapter.setOnItemClickListener { _, _, position -> selectColor(position) }

        // The items control the levels in this order: smooth, white
        beautyAdapter.setList(listOf(BeautyEntity(R.mipmap.beauty_smooth, "磨皮"), BeautyEntity(R.mipmap.beauty_white, "美白")))
        // Position 0 (smooth) is selected before any tap, so the seek bar maps to the smooth level
        // until another item is chosen.
        beautyAdapter.setSelectedPositionSilently(0)
        findViewById<RecyclerView>(R.id.beautyRecyclerView).adapter = beautyAdapter
        beautyAdapter.setOnItemClickListener { _, _, position ->
            beautyAdapter.setSelectedPosition(position)
            // Moves the seek bar to the stored level of the newly chosen item, e.g. the white
            // level after tapping position 1.
            showLevel()
        }
        findViewById<SeekBar>(R.id.beautySeekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {}

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            // Levels are written only when a drag ends, so each gesture sends one onBeautyChanged
            // rather than one per progress step.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                if (beautyAdapter.selectedPosition == 0) fairLevel.smooth = seekBar.progress else fairLevel.white = seekBar.progress
                listener?.onBeautyChanged(fairLevel)
            }
        })
        findViewById<View>(R.id.beautyResetBtn).setOnClickListener { listener?.onBeautyReset() }

        // Only reports "-1"; the marks in this view change only through setSelectedCloth.
        findViewById<View>(R.id.noClothBtn).setOnClickListener { listener?.onClothSelected("-1") }
        findViewById<RecyclerView>(R.id.clothNameRecyclerView).adapter = clothesNameAdapter
        clothesNameAdapter.setOnItemClickListener { _, _, position -> showGroup(position) }
        findViewById<RecyclerView>(R.id.clothRecyclerView).adapter = clothesAdapter
        clothesAdapter.setOnItemClickListener { _, _, position ->
            listener?.onClothSelected(clothesAdapter.data[position].clothes_key!!)
        }

        // Returns false so the touch is not consumed. DOWN starts the comparison, and either UP or
        // CANCEL ends it, so an interrupted press still releases.
        findViewById<View>(R.id.compareBtn).setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> listener?.onComparepPressed()
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> listener?.onCompareReleased()
            }
            false
        }
        findViewById<View>(R.id.saveBtn).setOnClickListener { listener?.onSave() }
    }

    fun setOnEditChangeListener(listener: onEditChnagelistener) {
        this.listener = listener
    }

    /**
     * Shows the spec's background colours and picks the first.
     */
    fun setSpecInfo(spec: SearchSpecIdBean) {
        colorAdapter.setList(spec.result?.photo_params?.background_color)
        // An empty colour list selects nothing and sends no colour to the listener.
        if (colorAdapter.data.isNotEmpty()) selectColor(0)
    }

    fun setClothList(list: List<ClothesBean.ClothesData>?) {
        clothesNameAdapter.setList(list)
        if (clothesNameAdapter.data.isNotEmpty()) showGroup(0)
    }

    /**
     * Marks the cloth with this key ("-1": no clothes).
     */
    fun setSelectedCloth(key: String) {
        selectedCloth = key
        mark(findViewById(R.id.noClothBtn), key == "-1")
        // indexOfFirst gives -1 when no item in the shown group has this key, which is always the
        // case for "-1" itself.
        clothesAdapter.setSelectedPosition(clothesAdapter.data.indexOfFirst { it.clothes_key == key })
    }

    fun setFairLevel(level: FairLevel) {
        // Cloned so that edits made here never touch the caller's object; this copy is what
        // onBeautyChanged later passes on.
        fairLevel = level.clone()
        showLevel()
    }

    private fun selectColor(position: Int) {
        colorAdapter.setSelectedPosition(position)
        listener?.onBgColorSelected(colorAdapter.data[position])
    }

    private fun showGroup(position: Int) {
        clothesNameAdapter.setSelectedPosition(position)
        val items = clothesNameAdapter.data[position].value.orEmpty()
        // The selection for the new group is derived from selectedCloth (-1 when the group lacks
        // that key) and is set before the list replaces the items.
        clothesAdapter.setSelectedPositionSilently(items.indexOfFirst { it.clothes_key == selectedCloth })
        clothesAdapter.setList(items)
    }

    private fun showLevel() {
        findViewById<SeekBar>(R.id.beautySeekBar).progress =
            if (beautyAdapter.selectedPosition == 0) fairLevel.smooth else fairLevel.white
    }

    // Leaving the beauty tab cancels the beauty editing
    private fun showTab(index: Int) {
        // Only a move from tab 1 to another tab cancels; tapping beauty again, or moving between
        // the other two tabs, does not.
        if (tab == 1 && index != 1) listener?.onBeautyCancel()
        tab = index
        listOf(R.id.colorTab, R.id.beautyTab, R.id.clothTab).forEachIndexed { i, id -> mark(findViewById(id), i == index) }
        listOf(R.id.colorRecyclerView, R.id.beautyLayout, R.id.clothLayout).forEachIndexed { i, id ->
            findViewById<View>(id).visibility = if (i == index) View.VISIBLE else View.GONE
        }
    }

    private fun mark(view: TextView, selected: Boolean) =
        view.setTextColor(ContextCompat.getColor(context, if (selected) R.color.normarlButtonColor else R.color.normalTextColor))
}
