/*
 * Sends a local file's bytes to uploadUrl through the OSS service, returning the raw Retrofit
 * response.
 */
package com.cymezo.quannengphoto.viewmodel

import com.cymezo.quannengphoto.network.HttpRequestManger
import com.blankj.utilcode.util.FileIOUtils
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.Response

//(上传原图)
suspend fun uploadOriginalImage(filePath:String,uploadUrl:String): Response<ResponseBody> {
        // The whole file is read into memory and sent with no content type.
        return HttpRequestManger.getApiServiceOssLazy().putFile(
                uploadUrl,
                //具体参考Retrofit对文件上传的支持
                FileIOUtils.readFile2BytesByStream(filePath)
                        .toRequestBody(null)
        )
}
