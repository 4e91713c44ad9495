/*
 * Stand-in for the EasyPhotos album picker: a grid of the media store's images, newest first; a
 * tap returns that one in "keyOfEasyPhotosResult" as a list of Photo.
 */
package com.huantansheng.easyphotos.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.huantansheng.easyphotos.engine.ImageEngine
import com.huantansheng.easyphotos.models.album.entity.Photo
import java.io.File

/**
 * Thumbnails are drawn only through the static engine and stay blank while it is null; with no
 * images only a text view shows and no result is set.
 */
class EasyPhotosActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val paths = mutableListOf<String>()
        contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Images.Media.DATA),
            null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")?.use { while (it.moveToNext()) paths += it.getString(0) }
        if (paths.isEmpty()) return setContentView(TextView(this).apply { text = "相册里没有图片" })
        setContentView(GridView(this).apply {
            numColumns = 3
            adapter = object : BaseAdapter() {
                override fun getCount() = paths.size
                override fun getItem(position: Int) = paths[position]
                override fun getItemId(position: Int) = position.toLong()
                override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
                    (convertView as? ImageView ?: ImageView(context).apply {
                        layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 320)
                        scaleType = ImageView.ScaleType.CENTER_CROP
                    }).also { engine?.loadPhoto(context, Uri.fromFile(File(paths[position])), it) }
            }
            setOnItemClickListener { _, _, position, _ ->
                setResult(RESULT_OK, Intent().putParcelableArrayListExtra(RESULT, arrayListOf(Photo(paths[position]))))
                finish()
            }
        })
    }

    companion object {
        const val RESULT = "keyOfEasyPhotosResult"

        var engine: ImageEngine? = null
    }
}
