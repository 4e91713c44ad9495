package com.cymezo.quannengphoto.model.bean.other

import androidx.annotation.DrawableRes

/**
 * One beauty option of the edit panel: its icon and its name.
 */
class BeautyEntity(@DrawableRes val beautyImg: Int, val beautyName: String)
