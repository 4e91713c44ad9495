/*
 * Implements the function type taking an AppException, so it can be passed wherever such a handler
 * is expected.
 */
package com.cymezo.quannengphoto.viewmodel

import com.cymezo.baselib.network.AppException

import com.blankj.utilcode.util.ToastUtils

object SpecDetailErrorHandler : (AppException) -> Unit {
    /**
     * Calling the object and calling showSpecError have the same effect: a fixed short toast.
     */
    override fun invoke(exception: AppException) {
        showSpecError(exception)
    }

    fun showSpecError(exception: AppException) {
        ToastUtils.showShort("获取规格信息出错，请稍后重试")
    }
}
