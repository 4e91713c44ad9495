/*
 * Suspends on the shared API service's spec group request and returns its response; errors
 * propagate to the caller.
 */
package com.cymezo.quannengphoto.viewmodel

import com.cymezo.quannengphoto.model.bean.apiV2.SpecsGroupResponse
import com.cymezo.quannengphoto.network.HttpRequestManger

suspend fun fetchSpecGroup(): SpecsGroupResponse {
    return HttpRequestManger.apiServiceLazy.getSpecsGroup()
}
