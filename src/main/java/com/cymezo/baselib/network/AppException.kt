/*
 * Exception that carries a readable message and, optionally, the cause it wraps.
 */
package com.cymezo.baselib.network

class AppException(val errorMsg: String, val throwable: Throwable? = null) : Exception(errorMsg, throwable)
