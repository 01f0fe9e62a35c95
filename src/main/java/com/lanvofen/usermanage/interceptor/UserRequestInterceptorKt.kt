@file:JvmName("UserRequestInterceptorKt")

package com.lanvofen.usermanage.interceptor

/**
 * Same header names that UserRequestInterceptor sends.
 */
private const val APP_SIGN = "appsign"
private const val AUTH_SIGN = "authsign"
