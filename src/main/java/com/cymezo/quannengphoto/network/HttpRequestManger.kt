package com.cymezo.quannengphoto.network

import app.shared.base.store.UserManager
import com.google.gson.Gson
import okhttp3.OkHttpClient
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.lang.reflect.Type

/**
 * The backend's address is the setting api.base.url (a system property); every request names the
 * signed-in account in the header user_id.
 */
object HttpRequestManger {

    private val gson = Gson()

    val baseUrl: String get() = System.getProperty("api.base.url", "http://localhost:8080/")

    val apiServiceLazy: ApiService by lazy { create() }

    /**
     * Uploads go straight to the address the backend hands out.
     */
    fun getApiServiceOssLazy(): ApiService = apiServiceLazy

    private fun create(): ApiService = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(OkHttpClient.Builder().addInterceptor {
            it.proceed(it.request().newBuilder().header("user_id", UserManager.getBindUserInfo()?.user_id.orEmpty()).build())
        }.build())
        .addConverterFactory(JsonFieldConverter)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .build()
        .create(ApiService::class.java)

    /**
     * Form fields and paths that hold objects are sent as JSON.
     */
    private object JsonFieldConverter : Converter.Factory() {
        override fun stringConverter(type: Type, annotations: Array<out Annotation>, retrofit: Retrofit): Converter<*, String>? =
            if (type is Class<*> && (type.isPrimitive || type.name.startsWith("java."))) null
            else Converter<Any, String> { gson.toJson(it) }
    }
}
