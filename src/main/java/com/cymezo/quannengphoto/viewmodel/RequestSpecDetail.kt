/*
 * Suspends while fetching a spec's details by its numeric id, returning the SearchSpecIdBean.
 */
package com.cymezo.quannengphoto.viewmodel

import com.cymezo.quannengphoto.model.bean.apiV2.SearchSpecIdBean
import com.cymezo.quannengphoto.network.HttpRequestManger

//获取规格详情
suspend fun requestSpecDetail(specId:Int): SearchSpecIdBean {
        return HttpRequestManger.apiServiceLazy.getSpecById(specId)
}
