/*
 * Re-exports four view ids from R under ResourceIds.ViewIds; each value is the same int as its
 * R.id constant.
 */
package app.res.common

import com.cymezo.quannengphoto.R

object ResourceIds {

    /**
     * The views of status_view_layout.
     */
    object ViewIds {
        val statusImg = R.id.statusImg
        val statusTitleTv = R.id.statusTitleTv
        val statusTipsTv = R.id.statusTipsTv
        val statusBtn = R.id.statusBtn
    }
}
